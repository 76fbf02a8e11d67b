/*
 * Shows a screen whose list view is bound, through the history adapter, to an empty list of ping
 * records; onCreate builds the views in init, then calls initdata, which does nothing, so the list
 * stays empty.
 */
package com.elvono.internet.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.elvono.internet.R;
import com.elvono.internet.adapter.HistorySpeedAdapter;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.bean.PingBean;

import java.util.ArrayList;

public class HistorySpeedActivity extends BaseActivity{

	private ListView history_speedlist;
	HistorySpeedAdapter adapter;
	ArrayList<PingBean> historylist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_speed);
		// init must run before initdata, since it creates the list and adapter that loading would
		// fill.
		init();
		initdata();
	}

	@Override
	public void init() {
		setImmerseLayout(findViewById(R.id.history_titleup));
		closeActivity();
		setTitleBar(R.string.history_speedtitle);
		setRightText(true, R.string.right_help);
		historylist = new ArrayList<PingBean>();
		history_speedlist = (ListView) findViewById(R.id.history_speedlist);
		adapter = new HistorySpeedAdapter(this,historylist);
		history_speedlist.setAdapter(adapter);
	}

	@Override
	public void initdata() {

	}

}
