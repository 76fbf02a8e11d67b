/*
 * Collects user feedback and submits it to the server. Four buttons set subtype from 1 to 4 and
 * move the highlight to the pressed one. The spinner only shows a toast of the chosen item, and
 * its choice is not added to the request. The submit button trims and checks the content, name and
 * phone fields in order. It then posts a submitSuggest JSON request while a loading dialog shows;
 * a reply with error 0 closes the screen, and any other reply shows the server's errormsg.
 */
package com.elvono.internet.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvono.internet.R;
import com.elvono.internet.adapter.TestArrayAdapter;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.UerMsgUtils;
import com.elvono.internet.utls.Xutls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
	private EditText feedback_msg, feedback_name, feedback_num;// 反馈内容，用户名，手机号，
	private String username, usernum, submsg;// 用户名，手机号，反馈内容
	private String[] mStringArray;
	private ArrayAdapter<String> adapter;
	/**
	 * Defaults to 1, so a submission made without pressing any category button sends type 1.
	 */
	private int subtype = 1;
	private Spinner spinner_choose;
	private Button feedback_btn1, feedback_btn2, feedback_btn3, feedback_btn4,
			btn_sub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pan mode shifts the window so the focused field stays above the soft keyboard instead of
		// resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.feedback);
		init();
	}

	@Override
	public void init() {
		setImmerseLayout(findViewById(R.id.feedback_title));
		closeActivity();
		setTitleBar(R.string.feed_back_title);
		setRightText(false, R.string.no_null);
		feedback_name = (EditText) findViewById(R.id.feedback_name);
		feedback_num = (EditText) findViewById(R.id.feedback_num);
		feedback_msg = (EditText) findViewById(R.id.feedback_msg);
		spinner_choose = (Spinner) findViewById(R.id.spinner_choose);
		feedback_btn1 = (Button) findViewById(R.id.feedback_btn1);
		feedback_btn2 = (Button) findViewById(R.id.feedback_btn2);
		feedback_btn3 = (Button) findViewById(R.id.feedback_btn3);
		feedback_btn4 = (Button) findViewById(R.id.feedback_btn4);
		// Each of the four listeners sets one subtype value and sets the "on" background on its
		// own button and the "off" background on the other three, so exactly one button looks
		// selected after any press.
		feedback_btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				subtype = 1;
				feedback_btn1.setBackgroundResource(R.drawable.html_btn_bjon2);
				feedback_btn2
						.setBackgroundResource(R.drawable.html_btn_bjoff2);
				feedback_btn3
						.setBackgroundResource(R.drawable.html_btn_bjoff2);
				feedback_btn4
						.setBackgroundResource(R.drawable.html_btn_bjoff2);
			}
		});
		feedback_btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				subtype = 2;
				feedback_btn2.setBackgroundResource(R.drawable.html_btn_bjon2);
				feedback_btn1
						.setBackgroundResource(R.drawable.html_btn_bjoff2);
				feedback_btn3
						.setBackgroundResource(R.drawable.html_btn_bjoff2);
				feedback_btn4
						.setBackgroundResource(R.drawable.html_btn_bjoff2);
			}
		});
		feedback_btn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				subtype = 3;
				feedback_btn3.setBackgroundResource(R.drawable.html_btn_bjon2);
				feedback_btn2
						.setBackgroundResource(R.drawable.html_btn_bjoff2);
				feedback_btn1
						.setBackgroundResource(R.drawable.html_btn_bjoff2);
				feedback_btn4
						.setBackgroundResource(R.drawable.html_btn_bjoff2);
			}
		});
		feedback_btn4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				subtype = 4;
				feedback_btn4.setBackgroundResource(R.drawable.html_btn_bjon2);
				feedback_btn2
						.setBackgroundResource(R.drawable.html_btn_bjoff2);
				feedback_btn3
						.setBackgroundResource(R.drawable.html_btn_bjoff2);
				feedback_btn1
						.setBackgroundResource(R.drawable.html_btn_bjoff2);
			}
		});

		mStringArray = getResources().getStringArray(R.array.speed_choose);
		adapter = new TestArrayAdapter(FeedbackActivity.this, mStringArray);
		spinner_choose.setAdapter(adapter);
		spinner_choose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The array is read again here; it holds the same entries as mStringArray, so
				// position indexes both the same way.
				String[] choices = getResources().getStringArray(
						R.array.speed_choose);
				ToastUtils.ShowShort(FeedbackActivity.this,
						choices[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btn_sub = (Button) findViewById(R.id.btn_sub);
		btn_sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Values are trimmed before they are measured, so "  Li  " counts as two
				// characters.
				username = feedback_name.getText().toString().trim();
				usernum = feedback_num.getText().toString().trim();
				submsg = feedback_msg.getText().toString().trim();
				// Only the first failing check shows a message. Content needs at least 6
				// characters, the name 1 to 10, and the phone exactly 11. For example, content
				// "too short", name "" and phone "1380013800" shows only the name message, since
				// the content passes and the name check comes before the phone.
				if (submsg.length() < 6) {
					ToastUtils.ShowShort(FeedbackActivity.this,
							"输入的内容不少于6个字");
				} else if (username.length() < 1 || username.length() > 10) {
					ToastUtils.ShowShort(FeedbackActivity.this,
							"请输入合适的用户名");
				} else if (usernum.length() != 11) {
					ToastUtils.ShowShort(FeedbackActivity.this,
							"请输入正确的电话号码");
				} else {
					String customerMark = UerMsgUtils
							.getuseruuid(FeedbackActivity.this);
					JSONObject object = new JSONObject();
					try {
						object.put("op", "submitSuggest");
						object.put("tagEnd", 3);
						object.put("customerMark", customerMark);
						object.put("content", submsg);
						object.put("type", subtype);
						object.put("submitter", username);
						object.put("contactWay", usernum);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The dialog opened here is closed by cancleDialog in both onSuccess and
					// onError.
					showLading(FeedbackActivity.this, "提交中...");
					Xutls.postJson(Constant.base, object.toString(),
							new MyCallBack<String>() {

								@Override
								public void onSuccess(String result) {
									super.onSuccess(result);
									cancleDialog();
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										// Any failure in parsing or a missing key falls into the
										// catch below; the dialog is already closed and the screen
										// stays open.
										int code = jsonObject.getInt("error");
										if (code == 0) {
											ToastUtils.ShowShort(
													FeedbackActivity.this,
													"提交成功");
											finishActivity();
										} else {
											ToastUtils.ShowShort(
													FeedbackActivity.this,
													"提交失败"
															+ jsonObject
																	.getString("errormsg"));
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onError(Throwable ex,
										boolean isOnCallback) {
									super.onError(ex, isOnCallback);
									cancleDialog();
								}
							});
				}
			}
		});
	}

	@Override
	public void initdata() {

	}

	/**
	 * Separate result handler that treats a "code" of 1 as success and finishes the activity; it
	 * reads a different key than the inline callback, which uses "error".
	 */
	BaseActivity.CallBackResult callBackResult = new BaseActivity.CallBackResult() {

		@Override
		public void getResult(String result) {
			cancleDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				if (code == 1) {
					ToastUtils.ShowShort(FeedbackActivity.this, "意见反馈成功");
					finish();
				} else {
					ToastUtils.ShowShort(FeedbackActivity.this, "意见反馈失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
