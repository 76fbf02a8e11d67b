/*
 * Shows two pages in a ViewPager, NoticeFragment at index 0 and AnnoFragment at index 1, and keeps
 * a pair of tab headers in step with them. Swipes arrive through onPageSelected and taps through
 * onClick, and both go to selectPage, which restyles the headers and moves the pager. init must
 * run before initdata, because selectPage uses the views that init looks up.
 */
package com.elvono.internet.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.adapter.TabPageAdapter;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.fragment.AnnoFragment;
import com.elvono.internet.fragment.NoticeFragment;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private TextView title_center1;
	private TextView title_center2;
	private LinearLayout new_btn;
	private LinearLayout msg_btn;
	private View news_line, msg_line;
	private ViewPager pager;
	/**
	 * List order sets the page indexes: 0 is NoticeFragment and 1 is AnnoFragment, matching the
	 * cases in selectPage.
	 */
	private List<Fragment> fragments = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		init();
		initdata();
	}

	@Override
	public void init() {
		setImmerseLayout(findViewById(R.id.message_title));
		closeActivity();
		title_center1 = (TextView) findViewById(R.id.title_center1);
		title_center1.setOnClickListener(this);
		title_center2 = (TextView) findViewById(R.id.title_center2);
		title_center2.setOnClickListener(this);
		new_btn = (LinearLayout) findViewById(R.id.new_btn);
		new_btn.setOnClickListener(this);
		msg_btn = (LinearLayout) findViewById(R.id.msg_btn);
		msg_btn.setOnClickListener(this);
		news_line = findViewById(R.id.news_line);
		msg_line = findViewById(R.id.msg_line);
		pager = (ViewPager) findViewById(R.id.pager);
	}

	@Override
	public void initdata() {
		NoticeFragment noticeFragment=new NoticeFragment();
		AnnoFragment annoFragment=new AnnoFragment();
		fragments.add(noticeFragment);
		fragments.add(annoFragment);
		TabPageAdapter tabPageAdapter=new TabPageAdapter(getSupportFragmentManager(),fragments);
		pager.setAdapter(tabPageAdapter);
		pager.setOnPageChangeListener(this);
		// Applies the first tab's styling at startup and shows page 0.
		selectPage(0);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		selectPage(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * The chosen tab gets #083E7F text on white with its underline shown, and the other gets white
	 * text on a transparent background with its underline hidden. Positions other than 0 and 1
	 * leave the styling alone but are still passed to the pager.
	 */
	private void selectPage(int position) {
		switch (position) {
		case 0:
			news_line.setVisibility(View.VISIBLE);
			msg_line.setVisibility(View.INVISIBLE);
			title_center1.setTextColor(Color.parseColor("#083E7F"));
			title_center1.setBackgroundColor(Color.parseColor("#FFFFFF"));
			title_center2.setTextColor(Color.parseColor("#FFFFFF"));
			title_center2.setBackgroundColor(Color.parseColor("#00000000"));
			break;
		case 1:
			news_line.setVisibility(View.INVISIBLE);
			msg_line.setVisibility(View.VISIBLE);
			title_center1.setTextColor(Color.parseColor("#FFFFFF"));
			title_center1.setBackgroundColor(Color.parseColor("#00000000"));
			title_center2.setTextColor(Color.parseColor("#083E7F"));
			title_center2.setBackgroundColor(Color.parseColor("#FFFFFF"));
			break;
		default:
			break;
		}
		// Jumps without the scroll animation; after a swipe the pager is already on this page.
		pager.setCurrentItem(position, false);
	}

	@Override
	public void onClick(View v) {
		// Each page has two tap targets, the header text and the button area, and both lead to the
		// same page.
		switch (v.getId()) {
		case R.id.new_btn:
			selectPage(0);
			break;
		case R.id.msg_btn:
			selectPage(1);
			break;
		case R.id.title_center1:
			selectPage(0);
			break;
		case R.id.title_center2:
			selectPage(1);
			break;
		
		default:
			break;
		}
	}
}
