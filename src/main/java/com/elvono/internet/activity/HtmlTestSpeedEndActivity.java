/*
 * Runs a site connection test for the sites passed in by the Intent, then uploads the results.
 * First it pings each site one at a time on a worker thread and sends each result to the
 * main-thread handler, which appends it to uplist. Once every site has answered, it starts a
 * download of each site's page and records the load time in timeslist, in the same slot as that
 * site. When the last load time arrives, the ping and load data are posted as one JSON request.
 * The adapter shows both lists together, matched by position.
 */
package com.elvono.internet.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.app.App;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.bean.TestHtmlBean;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.PingUtils;
import com.elvono.internet.utls.UerMsgUtils;
import com.elvono.internet.utls.WifiAdminUtils;
import com.elvono.internet.utls.Xutls;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网站连接测试
 */
public class HtmlTestSpeedEndActivity extends BaseActivity {
	private ImageButton title_left;
	private ImageView title_right;
	private TextView title_center;
	private ArrayList<TestHtmlBean> testhtmllist;
	/**
	 * Per-site page load times in milliseconds, kept at the same index as the site in testhtmllist
	 * and uplist; a null entry means that site's download has not finished yet.
	 */
	ArrayList<Long> timeslist;
	/**
	 * Ping result maps, appended one per site as each ping finishes; the handler compares its size
	 * to testhtmllist to know when all pings are done.
	 */
	private ArrayList<Map<String,String>> uplist;
	private ListView list_result;
	private ResultAdapter resultadapter;
	private Button btn_start;
	/**
	 * Every download writes to this same path on external storage, so each page overwrites the
	 * last; only the elapsed time is kept.
	 */
	private  String filepath = Environment.getExternalStorageDirectory()
			+ File.separator + "down.html";
	/**
	 * Test start date from the Intent, sent as startDate in the upload.
	 */
	private String testtime;
	/*
	 * 0 完成
	 */
	Handler handler = new Handler() {


		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Map<String,String>  result= (Map<String, String>) msg.obj;
				Log.e("msg",result.toString());
				uplist.add(result);
				// Load testing starts only after the result for the last site arrives; with 3
				// sites, the third message starts it.
				if (uplist.size()== testhtmllist.size()) {
					Log.d("aaaaa",uplist.toString());
					cancleDialog();
					finishreult(uplist);
				}
				break;
				default:
					break;
			}
		};
	};

	WifiAdminUtils wifiAdminUtils;

	/**
	 * init must run first, because it creates the lists and starts the pings; initdata only wires
	 * the bottom button.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_test_end);
		init();
		initdata();

	}

	@Override
	public void init() {
		// 设置导航条布局
		setImmerseLayout(findViewById(R.id.html_title));
		title_left = (ImageButton) findViewById(R.id.title_left);
		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("网站连接情况");
		title_right = (ImageView) findViewById(R.id.title_right);
		title_right.setVisibility(View.GONE);
		// uplist must exist before the adapter is built, since the adapter keeps this same list
		// and reads from it.
		testhtmllist=new ArrayList<TestHtmlBean>();
		timeslist =new ArrayList<Long>();
		uplist=new ArrayList<Map<String,String>>();
		list_result=(ListView)findViewById(R.id.list_result);
		resultadapter=new ResultAdapter(this,uplist);
		list_result.setAdapter(resultadapter);
		// 接收传递过来的值
		testtime=getIntent().getStringExtra("testtime");
		testhtmllist=(ArrayList<TestHtmlBean>) getIntent().getSerializableExtra("testhtmllist");

		// With no site list in the Intent, no scan, ping or load test runs, and the screen stays
		// empty.
		if (testhtmllist!=null){
			// 扫描wifi
			wifiAdminUtils=new WifiAdminUtils(HtmlTestSpeedEndActivity.this);
			wifiAdminUtils.startScan();
			//ping测试网站状态
			showLading(this, "正在测试中...");
			goPing(testhtmllist);
		}

	}

	@Override
	public void initdata() {
		btn_start=(Button)findViewById(R.id.btn_start);
		btn_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/*
	 * ping网站状态
	 */
	private void goPing(ArrayList<TestHtmlBean> testhtmllist) {
		//开启线程池，循环开启一次次网站ping
		ExecutorService pool = Executors.newFixedThreadPool(1);
		for (int i=0;i<testhtmllist.size();i++){
			PingThread pingThread=new PingThread(testhtmllist.get(i));
			pool.execute(pingThread);
		}
	}


	/*
	 * 完成testhtmllist 测试数据，进行首页打开时测试
	 */
	private void finishreult(ArrayList<Map<String, String>> uplist) {
		cancleDialog();
		testdown(uplist);

	}

	private void testdown(final ArrayList<Map<String, String>> uplist) {
		showLading(this,"正在计算首页打开时间..");
		// One entry per site, in request order; each callback fills its own site's entry.
		timeslist.addAll(Collections.<Long>nCopies(testhtmllist.size(), null));
		for (int i=0;i<testhtmllist.size();i++){
			// Captured per site just before its request is sent; a callback at 1350 for a start of
			// 1000 records 350 ms.
			final long startTime = System.currentTimeMillis();
			final int index = i;
			String url=testhtmllist.get(i).getIp_adress();
			String ipadress="https://"+url;
			if(url!=null&&((url.toLowerCase().indexOf("http")>=0)||(url.toLowerCase().indexOf("https")>=0))){
				ipadress=testhtmllist.get(i).getIp_adress();
			}
			Xutls.downFilePost(ipadress, filepath, new MyCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					final long endtime = System.currentTimeMillis();
					// Success and error both fill this site's entry, so none is left empty
					// once every request has finished either way.
					timeslist.set(index,endtime-startTime);
					Log.e("下载时间", timeslist.toString()+"===="+timeslist.size());
					// Upload happens once, on the callback that fills the last empty entry.
					if (!timeslist.contains(null)){
						upmsg(uplist,timeslist);
					}
					resultadapter.setDates(uplist,timeslist);
					resultadapter.notifyDataSetChanged();
					cancleDialog();
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					super.onError(ex, isOnCallback);
					final long endtime = System.currentTimeMillis();
					timeslist.set(index,endtime-startTime);
					Log.e("下载时间", timeslist.toString()+"===="+timeslist.size());
					// A failed download still records the time elapsed until the failure, so it
					// counts as a finished slot and does not block the upload.
					if (!timeslist.contains(null)){
						upmsg(uplist,timeslist);
					}
					resultadapter.setDates(uplist,timeslist);
					resultadapter.notifyDataSetChanged();
					cancleDialog();
				}
			});
		}
	}

	/*
	 * 上传ping,网站加载数据
	 */
	private void upmsg(ArrayList<Map<String,String>> uplist, ArrayList<Long> timeslist) {
		// 请求参数
		SimpleDateFormat  sDateFormat  =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String  endtime  =  sDateFormat.format(new Date());//加载结束的日期和时间
		JSONArray array = new JSONArray();
		String customerMark = UerMsgUtils.getuseruuid(this);
		String ipname = null;
		for(int i=0;i<uplist.size();i++){
			JSONObject jsonObject = new JSONObject();
			Map<String, String> map = uplist.get(i);
			String adress=map.get("adress");
			  ipname= map.get("ipname");
			String loss=map.get("loss");
			String delay=map.get("delay");
			String source=map.get("source");
			try {
				jsonObject.put("method",1);
				jsonObject.put("avgTimedelay",delay);
				jsonObject.put("packetLoss",loss);
				jsonObject.put("startDate",testtime);
				jsonObject.put("testSource",source);
				jsonObject.put("testItem",adress);// 当前测试的地址
				jsonObject.put("endDate",endtime);// 结束时间的日期加时间
				jsonObject.put("testItemName",ipname);// 当前测试的网站名字
				jsonObject.put("testType",1);
			} catch (Exception e) {}
			array.put(jsonObject);
		}
		JSONArray webSiteList =new JSONArray();
		for(int i=0;i<uplist.size();i++){
			JSONObject jsonObject = new JSONObject();
			Map<String, String> map = uplist.get(i);
			// Empty maps are skipped, so a site with no ping data is not sent.
			if (map.size() !=0){
				String adress=map.get("adress");
				String loss=map.get("loss");
				String delay=map.get("delay");
				String source=map.get("source");
				try {
					JSONObject ping = new JSONObject();
					ping.put("packetLoss",loss);
					// A missing or empty delay is sent as 0.
					if ((delay!=null&&!delay.equals(""))){
						ping.put("delayed",delay);
					}else {
						ping.put("delayed",0);
					}
					// The site counts as reachable (statusP 1) unless loss parses to exactly 100;
					// a loss of "33" gives 1, while "100" or an empty value gives 2.
					if (loss!=null&&!loss.equals("")){
						int loss_int=Integer.parseInt(loss);
						if (loss_int!=100){
							ping.put("statusP",1);
						}else {
							ping.put("statusP",2);
						}
					}else {
						ping.put("statusP",2);
						ping.put("delayed",delay);
					}
					JSONObject http = new JSONObject();
					// Load times are kept in request order, so index i is this site's own.
					http.put("loadTime",timeslist.get(i));
					if (loss!=null&&!loss.equals("")){
						jsonObject.put("webSiteIp", adress);
					}else {
						jsonObject.put("webSiteIp", adress);

					}

					int source_int=Integer.parseInt(source);
					jsonObject.put("testSource",source_int);
					jsonObject.put("pingDatas",ping);
					jsonObject.put("httpDatas",http);
					jsonObject.put("name",map.get("ipname"));
					webSiteList.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// A request is posted only when at least one site has ping data; tagEnd 3 is sent with
		// every submission.
		if (webSiteList.length()!=0){
			JSONObject object = new JSONObject();
			String wifiinsideIp	=	App.getMyApplication().getIntranetIp();//内网ip
			Log.e("网站名",""+ipname);
			try {
				object.put("op","submitWebSiteTestResult");
				object.put("customerMark",customerMark);
				object.put("testIp",wifiinsideIp);//测试设备ip
				object.put("tagEnd",3);// 完成标识
				object.put("startDate",testtime);
				object.put("endDate",endtime);// 结束时间的日期加时间
				object.put("webSiteList",webSiteList);// 网站测试信息 json格式
				Log.e("json", object.toString());
			} catch (Exception e) {
			}
			Log.d("----------数据",object.toString());
			Xutls.postJson(Constant.base,object.toString(), new MyCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					super.onError(ex, isOnCallback);
				}
			});
		}

	}

	/*
	 * 适配器
	 */
	class ResultAdapter extends BaseAdapter{
		private Context context;
		private ArrayList<Map<String,String>> uplist;
		private ArrayList<Long> timeslist;
		public ResultAdapter(Context context, ArrayList<Map<String,String>> uplist){
			this.context = context;
			this.uplist = uplist;
		}
		/**
		 * Replaces the lists shown by the adapter; each download callback calls this before
		 * notifyDataSetChanged so the latest load times appear.
		 */
		public void setDates(ArrayList<Map<String,String>> uplist,ArrayList<Long> timeslist){
			this.uplist=uplist;
			this.timeslist=timeslist;
		}
		@Override
		public int getCount() {
			return uplist.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses the row holder type from HtmlTestSpeedActivity, since both screens use the
			// same item layout.
			HtmlTestSpeedActivity.ViewHolder holder =null;
			if(view==null){
				holder=new HtmlTestSpeedActivity.ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.html_test_item, null);
				holder.html_name=(TextView)view.findViewById(R.id.html_name);
				holder.html_delayed=(TextView)view.findViewById(R.id.html_delayed);
				holder.html_down=(TextView)view.findViewById(R.id.html_down);
				holder.html_result=(TextView)view.findViewById(R.id.html_result);
				view.setTag(holder);
			}else{
				holder=(HtmlTestSpeedActivity.ViewHolder)view.getTag();
			}
			Map<String, String> map = uplist.get(position);
			holder.html_name.setText(map.get("ipname"));
			// A site whose ping map came back empty is labelled as an invalid address.
			if (map.size()==0){
				holder.html_name.setText("无效地址");
			}
			String delay=map.get("delay");
			if (delay!=null&&!TextUtils.isEmpty(delay)){
				holder.html_delayed.setText(delay+"ms");
			}else {
				holder.html_delayed.setText("测试失败");
				// A failed ping is shown as a failure but rated as a 100 ms delay, which falls in
				// the "较好" band.
				delay="100";
			}
			if (timeslist.get(position)==null){
				holder.html_down.setText("测试失败");
			}else {
				holder.html_down.setText(String.valueOf(timeslist.get(position))+"ms");
			}
			// The delay is parsed as a decimal and truncated before rating, so "120.7" becomes 120
			// and is rated "一般"; above 150 is "较差" and 50 or below is "很好".
			int i = Double.valueOf(delay).intValue();
			if(i > 150){
				holder.html_result.setText("较差");
			}else if (i<=150&&i>100){
				holder.html_result.setText("一般");
			}else if(i <=100 && i > 50){
				holder.html_result.setText("较好");
			}else if(i <=50){
				holder.html_result.setText("很好");
			}
			return view;
		}
	}
	/*
	 * ping
	 */
	class PingThread extends Thread{
		private TestHtmlBean testHtmlBean;
        public PingThread(TestHtmlBean testHtmlBean){
			this.testHtmlBean=testHtmlBean;
        }
		public void run(){
			super.run();//调用Thread 类的 run

			// Runs on the pool thread and uses the site's address, name and source; the handler
			// reads the loss and delay keys from the returned map.
			Map<String, String> ping = PingUtils.ping(testHtmlBean.getIp_adress(),3,64,testHtmlBean.getHtmlname(),testHtmlBean.getSource());
			Log.e("----",ping.get("loss")+"---"+ping.get("delay"));
			Message msg=new Message();
			msg.what=0;
			msg.obj=ping;
			// Sends the map to the main-thread handler instead of touching uplist here, so the
			// list is changed on one thread only.
			handler.sendMessage(msg);
		}
	}

}
