/*
 * Runs a network speed test: a start tap opens a socket download, its result starts a socket
 * upload, and the end of the upload looks up the public IP on a worker thread. That IP reaches
 * handler on the main thread, which posts the results as JSON to the server and saves them to the
 * local xUtils database. Saving also redraws a seven-point chart of saved download speeds. Speeds
 * are kept in KB/s in downspeeds and upseeds, which the callbacks write and upmsg, sudu and
 * addMymsg read later. So the download must end before the upload, and the upload before the IP
 * lookup. The gauge view is fed each intermediate speed multiplied by 1024.
 */
package com.elvono.internet.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.app.App;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.bean.MPLinebean;
import com.elvono.internet.bean.TestSpeedBean;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.inteface.ProgressCallBack;
import com.elvono.internet.service.DownSocketService;
import com.elvono.internet.service.DownThread;
import com.elvono.internet.service.UpSocketService;
import com.elvono.internet.service.UpThread;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.IntenetUtil;
import com.elvono.internet.utls.IpAdress;
import com.elvono.internet.utls.MobileUtil;
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.UerMsgUtils;
import com.elvono.internet.utls.WifiAdminUtils;
import com.elvono.internet.utls.Xutls;
import com.elvono.internet.view.MPLineView;
import com.elvono.internet.view.ViewSpeed;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class TestSpeedNewActivity extends BaseActivity {
	private LinearLayout testspeed;
	private TextView downspeed_msg,upspeed_msg;
	private Button btn_testspeed,btn_testspeed2;
	private RelativeLayout speed_result;
	private TextView testspeed_msg1,testspeed_msg2,testspeed_msg3;
	private TextView testspeed_sd1,testspeed_sd2,testspeed_sd3;
	private ImageView select_img1,select_img2;
	private TextView speed_adress,speed_Ip;
	/**
	 * Set when a test starts: testtime holds month-day hour:minute and testtimemonth holds
	 * month-day. addMymsg stores both on the saved record, and the chart labels its points with
	 * testtimemonth.
	 */
	String testtime,testtimemonth;
	ArrayList<MPLinebean> speedlist;
	/** 当前网络状态 */
	int networkState;
	int lengths;
	//测试下载速度//kb/s
	private long downspeeds;
	/**
	 * Byte count from the download's latest succes call. The download error callback uses it to
	 * work out a speed when finish never comes, and upmsg sends it.
	 */
	private int downloadPackageLen;
	//测试上传速度kb/s
	private long upseeds;
	/**
	 * Byte count from the upload's latest succes call. upmsg sends it, and retest sets it back to
	 * 0.
	 */
	private long uploadPackageLen;
	private long onedowntime;
	private long twodowntime;
	private long oneuptime;
	private long twouptime;
	private String filepath=Environment.getExternalStorageDirectory()+File.separator+"gdwl.gz";
	WifiAdminUtils wifiAdminUtils;
	String starttime;
	private TextView test_text;
	private ExecutorService pool;
	ArrayList<TestSpeedBean> testmy, tests;//测试数据
	private MPLineView testspeed_chat;
	private ViewSpeed speed_view;
	TimeCountDownTimer tcd;
	private long olddateTime;//下载开始时间
	private long downdateTime;//下载结束时间
	/**
	 * Database handle opened in onCreate from the application's DaoConfig. readDb and addMymsg use
	 * it, so it must exist before any test ends.
	 */
	DbManager db;
	/**
	 * Public IP from the latest lookup, stored by handler before the results are posted and saved.
	 */
	private String outIp;
	private final long SPLASH_LENGTH = 10000L;
	/**
	 * db is fetched before init and initdata. init must run before initdata because the listeners
	 * set in initdata use the views that init looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testspeed_new);
		db = x.getDb(((App) getApplicationContext()).getDaoConfig());
		init();
		initdata();
	}

	/**
	 * Looks up the views and creates the three lists, so later code finds speedlist and the test
	 * lists non-null even before any test has been saved.
	 */
	@Override
	public void init() {
		setImmerseLayout(findViewById(R.id.testspeed_newtitle));
		closeActivity();
		setTitleBar(R.string.test_speed_title);
		setRightText(false,null);
		testspeed = (LinearLayout)findViewById(R.id.testspeed);
		downspeed_msg = (TextView)findViewById(R.id.downspeed_msg);
		upspeed_msg = (TextView)findViewById(R.id.upspeed_msg);
		btn_testspeed = (Button)findViewById(R.id.btn_testspeed);
		speed_result = (RelativeLayout)findViewById(R.id.speed_result);
		testspeed_msg1 = (TextView)findViewById(R.id.testspeed_msg1);
		testspeed_msg2 = (TextView)findViewById(R.id.testspeed_msg2);
		testspeed_msg3 = (TextView)findViewById(R.id.testspeed_msg3);
		testspeed_sd1=(TextView)findViewById(R.id.testspeed_sd1);
		testspeed_sd2=(TextView)findViewById(R.id.testspeed_sd2);
		testspeed_sd3=(TextView)findViewById(R.id.testspeed_sd3);
		btn_testspeed2 = (Button)findViewById(R.id.btn_testspeed2);
		select_img1 = (ImageView)findViewById(R.id.select_img1);
		select_img2 = (ImageView)findViewById(R.id.select_img2);

		speed_adress = (TextView)findViewById(R.id.speed_adress);
		speed_Ip = (TextView)findViewById(R.id.speed_Ip);
		speed_view = (ViewSpeed)findViewById(R.id.speed_view);
		test_text = (TextView)findViewById(R.id.test_text);
		//点击模拟双选按钮
		select_img1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select_img1.setBackgroundResource(R.drawable.ce_icon5on);
				select_img2.setBackgroundResource(R.drawable.ce_icon5);
			}
		});
		// The two images act as a pair of radio buttons: each tap only swaps which one shows the
		// on drawable. No choice is stored, and the test never reads it.
		select_img2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select_img1.setBackgroundResource(R.drawable.ce_icon5);
				select_img2.setBackgroundResource(R.drawable.ce_icon5on);
			}
		});
		testmy = new ArrayList<TestSpeedBean>();
		tests = new ArrayList<TestSpeedBean>();
		speedlist = new ArrayList<MPLinebean>();
		testspeed_chat = (MPLineView) findViewById(R.id.testspeed_chat);
	}
	private boolean isTest = true;
	/**
	 * Wires both buttons. The start button stays hidden while a test runs and shows again only
	 * when there is no network or after a retest tap.
	 */
	@Override
	public void initdata() {
		//点击开始测试
		btn_testspeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isTest = false;
				btn_testspeed.setVisibility(View.GONE);
				// A state of 0 means no connection, so the test stops and the start button comes
				// back. Every other state runs the same socket download.
				networkState = IntenetUtil.getNetworkState(TestSpeedNewActivity.this);
				if (networkState == 0) {
					ToastUtils.ShowShort(TestSpeedNewActivity.this, "当前没有网络");
					test_text.setText("当前没有网络,请连接wifi后重试");
					btn_testspeed.setVisibility(View.VISIBLE);
				}else {
					if (networkState == 1) {
						testDown();
					} else {
                        testDown();
					}
					// The timestamps are taken right after the download is started. upmsg sends
					// starttime as startDate, and addMymsg saves testtime and testtimemonth.
					test_text.setText("正在测速,请稍等...");
					//记录当前时间=测速开始时间
					SimpleDateFormat startFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					starttime = startFormat.format(new Date());
					SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd");
					testtimemonth = sDateFormat.format(new Date());
					SimpleDateFormat DateFormat = new SimpleDateFormat("MM-dd HH:mm");
					testtime = DateFormat.format(new Date());
					// wifiAdminUtils is created here and read later by upmsg for the local IP, so
					// upmsg depends on a start tap having come first.
					wifiAdminUtils = new WifiAdminUtils(TestSpeedNewActivity.this);
					wifiAdminUtils.startScan();
				}
			}
		});
		//重新测试
		btn_testspeed2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retest resets the views and the upload speed and lengths, which a failed transfer
				// of the next test would otherwise leave as the last test had them.
				upseeds = 0;
				uploadPackageLen = 0;
				downloadPackageLen = 0;
				speed_result.setVisibility(View.GONE);
				testspeed.setVisibility(View.VISIBLE);
				upspeed_msg.setText("");
				downspeed_msg.setText("");
				speed_view.setInternetSpeed(0);
				btn_testspeed.setVisibility(View.VISIBLE);
				test_text.setText("点击开始测速");
				setTitleBar(R.string.test_speed_title);
			}
		});

	}
	//组装最近的测速数据并绘制
	private void addMPLine(){
		//list大小
		int size = testmy.size();
		//有测速数据，清除
		if (speedlist!=null){speedlist.clear();}
		// Always builds exactly seven points, taking the list from its last entry backwards. With
		// three saved tests, i 0 to 2 take testmy entries 2, 1 and 0, and i 3 to 6 become empty
		// points with speed 0, a blank time and ismsg false. Entries before the last seven are
		// left out.
		for (int i = 0; i < 7; i++) {
			MPLinebean mpLinebean = new MPLinebean();
			if (i<=(size-1)){//是否有数据
				//如果有数据类型为true，获取速度添加到集合中
				mpLinebean.setSpeed((int) testmy.get(size-1-i).getDownspeed());
				mpLinebean.setTime(testmy.get(size-1-i).getTimemonth());
				mpLinebean.setIsmsg(true);
				speedlist.add(mpLinebean);
			}else {
				//没有测速数据，速度为0，类型为false
				mpLinebean.setSpeed(0);
				mpLinebean.setTime("");
				mpLinebean.setIsmsg(false);
				speedlist.add(mpLinebean);
			}
			Log.d("数据1111",speedlist.toString()+"");
			Log.d("数据2222",testmy.toString()+"");
		}
		// The chart receives this same list object, which the next call clears and refills.
		testspeed_chat.setSpeedlist(speedlist);  
	}
	/**
	 * 上传回调接口
	 */
	UpThread.UpCallBack upCallBacks = new UpThread.UpCallBack() {
		@Override
		public void lengths(int lengths) {
			Log.e("多线程上传",""+lengths+".........");
		}

		@Override
		public void length(int length) {
			Log.e("多线程上传每秒",""+lengths+".........");
		}
	};
	/**
	 * 下载回调接口
	 */
	DownThread.DownCallBack downCallBacks = new DownThread.DownCallBack() {
		@Override
		public void lengths(int lengths, long times) {
			Log.e("多线程下载",""+lengths+".........");
		}

		@Override
		public void length(int length, long times) {
			Log.e("多线程下载每秒",""+lengths+".........");
			//得到每秒下载文件长度
			long downspeed  = (lengths * 1000)/ times;
			speed_view.setInternetSpeed(downspeed * 1024);//前端速度view
		}
	};
	/**
	 * Upload results: succes keeps the running byte count and moves the gauge. finish or error
	 * shows the result panel and starts ThreadIp, which leads to the post and the save.
	 */
	UpSocketService.UpCallBack upCallBack = new UpSocketService.UpCallBack() {
		@Override
		public void succes(long lengths, long ms) {
			uploadPackageLen = lengths;
			// lengths is a long here, so the product cannot overflow int. Example: 1,048,576 bytes
			// in 4000 ms gives 1,048,576,000 / 4000 / 1024 = 256 KB/s. Integer division drops any
			// fraction at each step.
			long upseed  = (lengths * 1000)/ ms / 1024;
			Log.e("上传成功","长度=="+lengths+"=="+"时间"+ms+"每秒:"+upseed);
			speed_view.setInternetSpeed(upseed * 1024);//前端速度view
		}

		@Override
		public void length(int length) {

		}

		@Override
		public void error(String errormsg) {
			// Only the text shows 0 KB/s. upseeds is not written here, so upmsg and addMymsg use
			// whatever it already holds, which is 0 after a retest.
			Log.e("上传错误","错误信息："+errormsg);
			upspeed_msg.setText("0" + "KB/s");
			speed_result.setVisibility(View.VISIBLE);
			// No loading dialog is shown on this path, unlike finish.
			testspeed.setVisibility(View.GONE);
			//得到外网ip
			Thread threadIp = new ThreadIp();
			threadIp.start();
		}

		@Override
		public void finish(long lengths, long ms) {
			// Final upload speed in KB/s. Example: 2,097,152 bytes over 8000 ms gives
			// 2,097,152,000 / 8000 / 1024 = 256.
			upseeds = (lengths * 1000)/ (ms) / 1024;
			Log.e("上传完成","每秒:"+upseeds);
			upspeed_msg.setText(upseeds + "KB/s");
			speed_result.setVisibility(View.VISIBLE);
			testspeed.setVisibility(View.GONE);
			// The dialog is shown only while the activity is not finishing, since a dialog needs a
			// live window. sudu dismisses it once the post to the server returns.
			if (!TestSpeedNewActivity.this.isFinishing()){
				showLading(TestSpeedNewActivity.this,"正在计算...");
			}
			//得到外网ip
			Thread threadIp = new ThreadIp();
			threadIp.start();
		}
	};

	/**
	 * Download results: succes keeps the latest byte count and moves the gauge. error and finish
	 * set downspeeds and start the upload, error at once and finish after two seconds.
	 */
	DownSocketService.DownCallBack downCallBack = new DownSocketService.DownCallBack() {
		@Override
		public void succes(int lengths, long ms) {
			//得到下载文件长度
			downloadPackageLen = lengths;
			// The 1000L makes the product a long. With int arithmetic, any count over 2,147,483
			// bytes would overflow. Example: 5,242,880 bytes in 2000 ms gives 5,242,880,000 / 2000
			// / 1024 = 2560 KB/s.
			long downspeed  = (lengths * 1000L)/ ms / 1024;
			Log.e("下载成功","长度=="+lengths+"=="+"时间"+ms+"每秒:"+downspeed);
			speed_view.setInternetSpeed(downspeed * 1024);//前端速度view
		}

		@Override
		public void length(int length, long ms) {


		}
		@Override
		public void error(String errormsg, long ms) {
			Log.e("下载错误","错误信息："+errormsg);
			// Uses the length saved by the last succes call. If none came, downloadPackageLen is
			// still 0 and 0 is shown, also for an error within the first millisecond. The upload
			// still runs after an error.
			downspeeds = (downloadPackageLen* 1000L)/ Math.max(ms, 1) / 1024;
			downspeed_msg.setText(downspeeds + "KB/s");
			testspeed_msg1.setText(downspeeds+"");
			testUp();

		}

		@Override
		public void finish(int lengths, long ms) {
			//获取每秒下载速度
			downspeeds = (lengths * 1000L)/ (ms) / 1024;
			Log.e("下载完成","每秒:"+downspeeds);
			downspeed_msg.setText(downspeeds + "KB/s");
			testspeed_msg1.setText(downspeeds+"");
			// The upload starts two seconds later, without holding up the thread that delivers
			// finish.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					testUp();
				}
			}, 2000);

		}
	};

	//模拟倒计时
    class TimeCountDownTimer extends CountDownTimer {
		/**
		 * 参数 millisInFuture The number of millis in the future from the call to
		 * {@link #start()} until the countdown is done and {@link #onFinish()} is
		 * called. 参数 countDownInterval The interval along the way to receive
		 * {@link #onTick(long)} callbacks.
		 */
		public TimeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Random random = new Random();
			int i = random.nextInt(10 * 1024)+100;
			//显示随机速度
			speed_view.setInternetSpeed(i * 1024);//前端速度view
		}

		@Override
		public void onFinish() {
			testspeed.setVisibility(View.GONE);
			speed_result.setVisibility(View.VISIBLE);
		}
	}

	private void testUp(){
		//开始测上传
		oneuptime = System.currentTimeMillis();
		// Each call creates a new service with 10000 as its second argument. The callback is set
		// before start so that it is in place when the service begins reporting.
		UpSocketService  upSocketService = new UpSocketService(Constant.host("203.0.113.10"),10000);
		upSocketService.setUpCallBack(upCallBack);
		upSocketService.start();
	}
	private void testDown(){
		//开启测下载接口
		DownSocketService  downSocketService= new DownSocketService(Constant.host("203.0.113.10"),10000);
		downSocketService.setDownCallBack(downCallBack);
		downSocketService.start();
	}
	private void upmsg(){
		// Builds the report that handler triggers once per test. endtime is taken now, after the
		// IP lookup. The body holds the client id, local IP, start and end dates and a one-element
		// datas array with the speeds and byte counts.
		SimpleDateFormat endFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String endtime = endFormat.format(new Date());
		JSONObject object = new JSONObject();
		MobileUtil.getInstance(TestSpeedNewActivity.this).getIMEI();
		TestSpeedNewActivity.this.getSharedPreferences("user", MODE_PRIVATE).getString("user_name", "");
		//客户标识
		String customerMark = UerMsgUtils.getuseruuid(TestSpeedNewActivity.this);
		//终端ip
		String testIp = "0.0.0.0";
		if (wifiAdminUtils.WifiinsideIp() != null && wifiAdminUtils != null) {
			testIp = wifiAdminUtils.WifiinsideIp();
		}
		try {
			object.put("netMethod", 1);   //测试网络方法
			object.put("downloadSpeedint",downspeeds);                         //下载速率
			object.put("downloadPackageLen", downloadPackageLen);                       //下载数据包长度
			object.put("uploadSpeed", upseeds);                           //上传速率
			object.put("uploadPackageLen", uploadPackageLen);                        //上传数据包长度
			// status, evaluateBandwidth and testDuration are fixed numbers here, not measured
			// values.
			object.put("status", 2);                             //测试结果状态
			object.put("evaluateBandwidth", 20);                       //估算带宽
			object.put("testDuration", 20);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray array = new JSONArray();
		array.put(object);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("op","submitSpeedTest");
			jsonObject.put("customerMark",customerMark);
			jsonObject.put("testIp",testIp);
			jsonObject.put("tagEnd",3);
			jsonObject.put("startDate",starttime);
			jsonObject.put("endDate",endtime);
			jsonObject.put("datas",array);

		} catch (Exception e) {
		}
		Log.d("----",jsonObject.toString());
		// sudu runs on both success and error, so the loading dialog closes and the bandwidth
		// label fills in whether or not the post reaches the server.
		Xutls.postJson(Constant.base,jsonObject.toString(),new MyCallBack<String>(){
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				sudu();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				sudu();
			}
		});
	}
	private void sudu(){
		cancleDialog();
		testspeed_sd1.setText(""+downspeeds);
		testspeed_sd2.setText("Kb/秒,相当于");
        // Maps downspeeds in KB/s to a bandwidth label by range: 0 gives 0MB, 1 to 255 gives 2MB,
        // 256 to 511 gives 4MB, 512 to 1023 gives 8MB, 1024 to 2047 gives 10MB, 2048 to 5119 gives
        // 20MB, 5120 to 10239 gives 30MB, 10240 to 20479 gives 50MB, and 20480 or more gives
        // 100MB. Example: 300 KB/s shows 4MB. A negative value matches no branch and leaves the
        // previous text.
        if (downspeeds == 0) {
            testspeed_sd3.setText("0MB");
        }else if (downspeeds > 0 && downspeeds < 256) {
            testspeed_sd3.setText("2MB");
        }else if (downspeeds >= 256 && downspeeds < 512) {
            testspeed_sd3.setText("4MB");
        }else if (downspeeds >= 512 && downspeeds < 1024) {
            testspeed_sd3.setText("8MB");
        }else if (downspeeds >= 1024 && downspeeds < 2048) {
            testspeed_sd3.setText("10MB");
        }else if (downspeeds >= 2048 && downspeeds < 5120) {
            testspeed_sd3.setText("20MB");
        }else if (downspeeds >= 5120 && downspeeds < 5120*2) {
            testspeed_sd3.setText("30MB");
        }else if (downspeeds >= 5120*2 && downspeeds < 5120*4) {
            testspeed_sd3.setText("50MB");
        }else if (downspeeds >= 5120*4) {
            testspeed_sd3.setText("100MB");
        }
	}

	//获取测速打败了多少网友
	private void getmsg(){
		final JSONObject object = new JSONObject();
		try {
			object.put("op", "getSpeedRanking");
			object.put("tagEnd", 3);
			object.put("downLoadSpeed", downspeeds);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Xutls.postJson(Constant.base,object.toString(),new MyCallBack<String>(){
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				cancleDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					int error = Integer.parseInt(jsonObject.getString("error"));
					if (error==0){
						String datas  =jsonObject.getString("datas");
							JSONArray array= new JSONArray(datas);						
							JSONObject obj = (JSONObject) array.get(0);
							int speedRank = obj.getInt("speedRank");
							testspeed_msg3.setText(speedRank+"%");
					}else {
						ToastUtils.ShowShort(TestSpeedNewActivity.this,"获取信息失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				cancleDialog();
			}
		});
	}
	private void addMymsg(String outIp){
		//读取数据库
		readDb();
		//添加测速信息到数据库
		try {
			// Each finished test saves one record with the start times, a fixed location text,
			// both speeds and the public IP. getResult reads the table again after the save, so
			// testmy includes the new record when the chart is drawn.
			TestSpeedBean bean = new TestSpeedBean();
			bean.setTime(testtime);
			bean.setTimemonth(testtimemonth);
			bean.setAdress("成都市");
			bean.setDownspeed(downspeeds);
			bean.setUpspeed(upseeds);
			bean.setOutIp(outIp);
			// A state of 1 is labelled wifi and any other nonzero state is labelled mobile. A
			// state of 0 leaves the type unset.
			if(networkState == 1){
				bean.setWifitype("wifi");
			}else if(networkState != 0) {
				bean.setWifitype("移动网络");
			}
			db.save(bean);
			//获取数据
			getResult();
			//绘制图
			addMPLine();
		} catch (DbException e) {
			// A failed save skips the reload and the chart redraw. The server post from upmsg has
			// already been started by then.
			Log.e("数据库", e.getMessage());
		}
	}
	//得到测速数据
	private void getResult() {
		readDb();
		// tests becomes the same list object as testmy, not a copy, until readDb replaces testmy
		// again.
		tests = testmy;
		Log.d("测试数据", tests.toString());
	}
	private void readDb() {
		// 取出数据库数据
		try {
			// Each read replaces testmy with the full table. A null result becomes an empty list
			// so that addMPLine can take its size. On DbException, testmy keeps its previous list.
			testmy = (ArrayList<TestSpeedBean>) db.selector(TestSpeedBean.class)
					.findAll();
			if (testmy == null) {
				testmy = new ArrayList<TestSpeedBean>();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	private void downFile(){
		ProgressDialog progressDialog = new ProgressDialog(this);
		Date olddate = new Date(System.currentTimeMillis());
		Date downdate = new Date(System.currentTimeMillis());
		 olddateTime = olddate.getTime();
		downdateTime = downdate.getTime();
		Xutls.downFileGet(Constant.downfile,filepath,new ProgressCallBack<File>(){
			@Override
			public void onSuccess(File result) {
				super.onSuccess(result);
				Date finshdate = new Date(System.currentTimeMillis());
				downdateTime = finshdate.getTime();
				long finshdown = downdateTime - olddateTime;
				long filelength = result.length();
				long speed = (filelength * 1000) / 1024/finshdown;
				if (speed>=1024){
					downspeed_msg.setText(speed/1024 + "MB/s");
				}else {
					downspeed_msg.setText(speed + "KB/s");
				}
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
				super.onCancelled(cex);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				super.onLoading(total, current, isDownloading);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage("亲，努力下载中。。。");
                progressDialog.show();
                progressDialog.setMax((int) total);
                progressDialog.setProgress((int) current);
			}

			@Override
			public void onWaiting() {
				super.onWaiting();
			}

			@Override
			public void onFinished() {
				super.onFinished();

			}

			@Override
			public void onStarted() {
				super.onStarted();
			}
		});
	}
	/**
	 * Created as a field with no Looper argument, so it runs on the looper of the thread that
	 * builds the activity, which for an activity is the main thread. That lets the result from
	 * ThreadIp touch views. It also runs the delayed testUp posted by the download's finish
	 * callback.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				// Message 10 carries the public IP from ThreadIp. upmsg runs before addMymsg, so
				// the server post starts before the local save and chart redraw. A null IP string
				// shows as the text null through string concatenation.
				case 10:
					outIp = (String) msg.obj;
					speed_adress.setText("所在地:成都市");
					speed_Ip.setText("上网IP:"+outIp);
					setTitleBar(R.string.test_speed_title2);
					//把测速信息上传到服务器
					upmsg();
					//保存测速信息到数据库
					addMymsg(outIp);
					break;
			}
		}
	};
	/**
	 * Gets the address off the main thread and sends it as message 10, with the string in obj.
	 * Each upload finish or error creates a new thread.
	 */
	class ThreadIp extends Thread {

		@Override
		public void run() {

			String s = IpAdress.getIpadress();
			Message msg = new Message();
			msg.what = 10;
			msg.obj = s;
			handler.sendMessage(msg);
		}
	}
}
