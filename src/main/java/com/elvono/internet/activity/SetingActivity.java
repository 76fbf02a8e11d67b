/*
 * Settings menu whose rows each open another screen. init binds the seven RelativeLayout rows and
 * gives each one a click listener that starts one activity through an explicit Intent. No extras
 * are passed and no result is awaited.
 */
package com.elvono.internet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;

/*
 * 设置界面
 */
public class SetingActivity extends BaseActivity {
	private RelativeLayout update,about_us,problem,feedback,change_msg,find_psd,email_adress;
	/**
	 * Shared by every click handler and overwritten on each tap, so it holds only the most recent
	 * Intent.
	 */
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seting);
		init();
	}

	@Override
	public void init() {
		setImmerseLayout(findViewById(R.id.seting_title));
		closeActivity();
		setTitleBar(R.string.setting_title);
		setRightText(false, null);
		about_us=(RelativeLayout) findViewById(R.id.about_us);
		about_us.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent=new Intent(SetingActivity.this,AboutActivity.class);
				startActivity(intent);
			}
		});
		problem=(RelativeLayout) findViewById(R.id.problem);
		problem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens ProblemActivity, the list built in code, not the server-loaded
				// Problem2Activity.
				intent=new Intent(SetingActivity.this,ProblemActivity.class);
				startActivity(intent);
			}
		});
		feedback=(RelativeLayout) findViewById(R.id.feedback);
		feedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent=new Intent(SetingActivity.this,FeedbackActivity.class);
				startActivity(intent);
			}
		});
		update=(RelativeLayout) findViewById(R.id.update);
		update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent=new Intent(SetingActivity.this,UpdateActivity.class);
				startActivity(intent);
			}
		});
		change_msg=(RelativeLayout) findViewById(R.id.change_msg);
		change_msg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent=new Intent(SetingActivity.this,ChangeMsgActivity.class);
				startActivity(intent);
			}
		});
		email_adress=(RelativeLayout) findViewById(R.id.email_adress);
		email_adress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent=new Intent(SetingActivity.this,EmaiLActivity.class);
				startActivity(intent);
			}
		});
		find_psd=(RelativeLayout) findViewById(R.id.find_psd);
		find_psd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent=new Intent(SetingActivity.this,FindPSDActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Empty; onCreate calls only init.
	 */
	@Override
	public void initdata() {
		
	}

}
