/*
 * Sets up the password recovery screen: it applies the immersive title bar and title, hides the
 * right-hand title text, and binds the email field, the new-password field and the confirm button,
 * which gets no listener here, while initdata does nothing.
 */
package com.elvono.internet.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;

/**
 * 找回密码
 */
public class FindPSDActivity extends BaseActivity {
	private EditText email_adress, find_newpsd;
	private Button sure_change;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_psd);
		init();
		initdata();
	}

	@Override
	public void init() {
		setImmerseLayout(findViewById(R.id.finpsd_title));
		closeActivity();
		setTitleBar(R.string.find_passd);
		setRightText(false, null);
		
		email_adress = (EditText) findViewById(R.id.email_adress);
		find_newpsd = (EditText) findViewById(R.id.find_newpsd);
		sure_change = (Button) findViewById(R.id.sure_change);
	}

	@Override
	public void initdata() {

	}

}
