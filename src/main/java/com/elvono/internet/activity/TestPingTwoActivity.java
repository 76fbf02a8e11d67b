/*
 * Shows a list of ten identical fixed rows built in init. If the caller passed "resultdelay",
 * initdata inserts a row from the intent at the top. init must run first because it creates
 * listPing and the adapter that initdata uses.
 */
package com.elvono.internet.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.elvono.internet.R;
import com.elvono.internet.adapter.PingTwoAdapter;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.bean.PingBean;

import java.util.ArrayList;

/**
 * Shows a fixed list and runs no ping. initdata puts a ping result passed in the intent first.
 */
public class TestPingTwoActivity extends BaseActivity{
    private ListView list_pingtest;
    ArrayList<PingBean> listPing;
    PingTwoAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_pingtwo);
        init();
        initdata();
    }

    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.test_pingtwo_title));
        closeActivity();
        setTitleBar(R.string.test_ping_two);
        setRightText(true,R.string.right_help);
        list_pingtest=(ListView)findViewById(R.id.list_pingtest);
        listPing=new ArrayList<>();
        // Ten placeholder rows, each with the same host, quality label and 10ms delay.
        for (int i = 0; i < 10; i++) {
            PingBean pingBean = new PingBean();
            pingBean.setPingUrl("www.baidu.com");
            pingBean.setPingDownTime("一般");
            pingBean.setPingDelay("10ms");
            listPing.add(pingBean);
        }
        adapter = new PingTwoAdapter(this, listPing);
        list_pingtest.setAdapter(adapter);
    }

    @Override
    public void initdata() {
        // A ping result handed on by WebSiteTestSpeedActivity comes first.
        if (getIntent().hasExtra("resultdelay")) {
            PingBean pingBean = new PingBean();
            pingBean.setPingDelay(getIntent().getStringExtra("resultdelay"));
            pingBean.setPingDownTime(getIntent().getStringExtra("resultlost"));
            // Inserting at index 0 puts the passed result above the placeholders.
            listPing.add(0, pingBean);
            adapter.notifyDataSetChanged();
        }
    }

}
