/*
 * Shows the result of a finished speed test. The request JSON, tested IP and download speed come
 * from the launching intent; the JSON is posted to the server, the speed fields are filled from
 * either outcome, and a successful post is followed by a ranking request. Separately, every stored
 * TestSpeedBean is read from the local database and the seven newest are drawn as a line chart.
 * The title's back button, the back key and the retest button all return to TestSpeedStartActivity
 * and finish this screen.
 */
package com.elvono.internet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.app.App;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.bean.MPLinebean;
import com.elvono.internet.bean.TestSpeedBean;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.Xutls;
import com.elvono.internet.view.MPLineView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class TestSpeedEndActivity extends BaseActivity {

    /**
     * Database handle built from the App's config; readDb reads through it, so it must be set
     * before initdata runs.
     */
    DbManager db;
    private RelativeLayout speed_result;
    private Button btn_testspeed2;
    private ImageView select_img1,select_img2;

    /**
     * Download speed from the intent extra, defaulting to 0; sudu labels it KB per second when at
     * most 1024, and getmsg sends it unchanged.
     */
    private long downspeeds;
    private MPLineView testspeed_chat;
    private TextView speed_adress,speed_Ip;
    private TextView testspeed_sd1,testspeed_sd2,testspeed_sd3;
    private TextView testspeed_msg1,testspeed_msg2,testspeed_msg3;

    /**
     * After getResult this refers to the same list object as testmy, not a copy.
     */
    ArrayList<TestSpeedBean> tests;
    ArrayList<TestSpeedBean> testmy;
    /**
     * Points handed to the chart; addMPLine appends to it, so one call leaves seven entries.
     */
    ArrayList<MPLinebean> speedlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testspeed_end);

        db = x.getDb(((App) getApplicationContext()).getDaoConfig());

        // init must come first, because initdata and the database read write into views and lists
        // that init looks up and creates.
        init();
        initdata();
    }

    @Override
    public void init() {

        setImmerseLayout(findViewById(R.id.testspeed_newtitle));
        setTitleBar(R.string.test_speed_title2);
        setRightText(false, null);

        ImageButton title_left = (ImageButton) findViewById(R.id.title_left);
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(TestSpeedEndActivity.this, TestSpeedStartActivity.class);
                startActivity(intent);
                finish();
            }
        });

        speed_result = (RelativeLayout) findViewById(R.id.speed_result);
        testspeed_sd1 = (TextView) findViewById(R.id.testspeed_sd1);
        testspeed_sd2 = (TextView) findViewById(R.id.testspeed_sd2);
        testspeed_sd3 = (TextView) findViewById(R.id.testspeed_sd3);
        testspeed_msg1 = (TextView) findViewById(R.id.testspeed_msg1);
        testspeed_msg2 = (TextView) findViewById(R.id.testspeed_msg2);
        testspeed_msg3 = (TextView) findViewById(R.id.testspeed_msg3);
        btn_testspeed2 = (Button) findViewById(R.id.btn_testspeed2);
        select_img1 = (ImageView) findViewById(R.id.select_img1);
        select_img2 = (ImageView) findViewById(R.id.select_img2);
        speed_adress = (TextView) findViewById(R.id.speed_adress);
        speed_Ip = (TextView) findViewById(R.id.speed_Ip);

        // The two images act as a pair: a tap highlights one and resets the other; only their
        // backgrounds change.
        select_img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                select_img1.setBackgroundResource(R.drawable.ce_icon5on);
                select_img2.setBackgroundResource(R.drawable.ce_icon5);
            }
        });
        select_img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                select_img1.setBackgroundResource(R.drawable.ce_icon5);
                select_img2.setBackgroundResource(R.drawable.ce_icon5on);
            }
        });


        testmy = new ArrayList<>();
        tests = new ArrayList<>();
        speedlist = new ArrayList<>();

        testspeed_chat = (MPLineView) findViewById(R.id.testspeed_chat);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returns to the start screen; super.onKeyDown still runs after finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, TestSpeedStartActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initdata() {

        String json = getIntent().getStringExtra("json");
        String testIp = getIntent().getStringExtra("testIp");

        // The location text is fixed and is not taken from the intent or the server.
        speed_adress.setText("所在地:成都市");
        speed_Ip.setText("IP:"+testIp);

        // A missing extra gives 0, which sudu shows as "0" KB.
        downspeeds = getIntent().getLongExtra("downLoadSpeed", 0);
        btn_testspeed2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TestSpeedEndActivity.this, TestSpeedStartActivity.class);
                startActivity(intent);
                finish();
            }
        });
        Log.d("----" ,json.toString());
        // sudu runs on both success and error, so the dialog closes and the speed is shown
        // whatever the post returns. The response body is not read; once the result is kept,
        // the ranking is asked for.
        Xutls.postJson(Constant.base,json.toString(), new MyCallBack<String>(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                sudu();
                getmsg();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                sudu();
            }
        });
        // Runs right after postJson is called, so the chart comes from the database whatever the
        // post returns.
        getResult();
    }

    //取出此次测试结果与历史记录
    private void getResult() {
        readDb();
        tests = testmy;
        Log.d("测试数据", tests.toString());
    }

    private void readDb() {

        try {
            // A null result is replaced by an empty list and the chart is then not drawn at all.
            testmy = (ArrayList<TestSpeedBean>) db.selector(TestSpeedBean.class).findAll();
            if (testmy == null) {
                testmy = new ArrayList<>();
            } else {
                addMPLine();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds exactly seven chart points, newest first: point i takes record size-1-i. With three
     * records, points 0, 1 and 2 take records 2, 1 and 0, and points 3 to 6 are blanks with speed
     * 0, empty time and ismsg false. With more than seven records only the last seven are used,
     * and the cast to int drops any fraction of the speed.
     */
    private void addMPLine() {

        int size = testmy.size();
        for (int i = 0; i < 7; i++) {
            MPLinebean mpLinebean = new MPLinebean();
            if (i <= size - 1) {
                mpLinebean.setSpeed((int) testmy.get(size - 1 - i).getDownspeed());
                mpLinebean.setTime(testmy.get(size - 1 - i).getTimemonth());
                mpLinebean.setIsmsg(true);
                speedlist.add(mpLinebean);
            } else {
                mpLinebean.setSpeed(0);
                mpLinebean.setTime("");
                mpLinebean.setIsmsg(false);
                speedlist.add(mpLinebean);
            }
        }
        testspeed_chat.setSpeedlist(speedlist);
    }

//计算速度
    private void sudu() {
        // The waiting dialog is closed here on both post outcomes.
        cancleDialog();

        // Above 1024 the value is shown in MB with one decimal: 2048 gives "2.0" MB/秒, while
        // exactly 1024 stays "1024" KB/秒.
        if (downspeeds > 1024) {
            testspeed_sd1.setText("" + new DecimalFormat("0.0").format(downspeeds / 1024f));
            testspeed_sd2.setText("MB/秒,相当于");
        } else {
            testspeed_sd1.setText("" + downspeeds);
            testspeed_sd2.setText("KB/秒,相当于");
        }
        // Computed from the raw value whichever branch ran: 1024 gives 8.1 * 1024 / 1024,
        // formatted "8.10M".
        testspeed_sd3.setText(new DecimalFormat("0.00").format((8.1 * downspeeds) / 1024) + "M");

    }
//获取测速排名
    private void getmsg() {
        // Asks the server to rank this download speed; a failed put is only logged, leaving that
        // key out of the request.
        JSONObject object = new JSONObject();
        try {
            object.put("op", "getSpeedRanking");
            object.put("tagEnd", 3);
            object.put("downLoadSpeed", downspeeds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Xutls.postJson(Constant.base,object.toString(), new MyCallBack<String>(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                cancleDialog();

                try {

                    JSONObject jsonObject = new JSONObject(result);

                    // The error code arrives as a string and is parsed to an int; only 0 counts as
                    // success.
                    int error = Integer.parseInt(jsonObject.getString("error"));

                    if (error == 0) {
                        String datas = jsonObject.getString("datas");

                        JSONArray array = new JSONArray(datas);
                        // Only the first element is read; an empty array throws JSONException,
                        // which is caught below and leaves testspeed_msg3 unchanged.
                        JSONObject object = (JSONObject) array.get(0);
                        int speedRank = object.getInt("speedRank");

                        testspeed_msg3.setText(speedRank+"%");

                    } else {
                        ToastUtils.ShowShort(TestSpeedEndActivity.this, "获取信息失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On a failed ranking call the dialog closes and the ranking text keeps its
                // previous value.
                cancleDialog();
            }
        });
    }
}
