/*
 * Shows a fixed list of ten PingBean rows through SpeedWebsiteAdapter; nothing is measured or
 * loaded, and initdata() does nothing.
 */
package com.elvono.internet.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.elvono.internet.R;
import com.elvono.internet.adapter.SpeedWebsiteAdapter;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.bean.PingBean;

import java.util.ArrayList;

public class WebsiteSpeedActivity extends BaseActivity {
    private ArrayList<PingBean> list;
    private ListView website_speedlist;
    SpeedWebsiteAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website_speed);
        init();
        initdata();
    }

    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.website_speed_title));
        closeActivity();
        setTitleBar(R.string.games_test);
        setRightText(false,"");
        list = new ArrayList<PingBean>();
        // Each row is named by the fixed prefix plus its loop index, 0 to 9; all rows get the same
        // address and delay text.
        for (int i = 0; i < 10; i++) {
            PingBean pingBean = new PingBean();
            pingBean.setPingUrl("游戏"+i);
            pingBean.setIpAdress("192.168.1.1");
            pingBean.setPingDelay("5ms");
            list.add(pingBean);
        }

        website_speedlist = (ListView) findViewById(R.id.website_speedlist);
        // The list is complete before the adapter is made, so all ten rows appear on the first
        // layout.
        adapter = new SpeedWebsiteAdapter(this, list);
        website_speedlist.setAdapter(adapter);

    }

    @Override
    public void initdata() {

    }
}
