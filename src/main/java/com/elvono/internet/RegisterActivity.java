/*
 * Registration screen: init sets up the title bar and the agreement text with a clickable tail,
 * and initdata validates the form on each button press. Input passes only when the name is 6 to 24
 * characters, both passwords are 6 to 20 characters and equal, and the agreement box is checked.
 * The name, the MD5 of the password, the identifier from UerMsgUtils and the device IMEI are then
 * posted with op "register". On error code 0 the server's customerMark is saved to the "uuid"
 * preferences, as in LoginActivity, and the screen closes.
 */
package com.elvono.internet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elvono.internet.activity.WebActivity;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.Md5Coder;
import com.elvono.internet.utls.MobileUtil;
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.UerMsgUtils;
import com.elvono.internet.utls.Xutls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册页
 */
public class RegisterActivity extends BaseActivity {
	
	private EditText register_name,register_psd,register_psd2;
	//注册按钮
	private Button register_login;
	//选择框
	private CheckBox ischeck;
	//协议链接文字
	private String xieyimsg;
	//协议
	private TextView xieyi;
	/**
	 * Set by the agreement link listener just before it starts WebActivity.
	 */
	Intent  intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		init();
		initdata();
	}
	/**
	 * Runs from onCreate before initdata, which needs register_login and the input fields found
	 * here.
	 */
	public void init() {
		//沉浸式标题栏
		setImmerseLayout(findViewById(R.id.register_title));
		closeActivity();
		setTitleBar(R.string.register_num);
		setRightText(false, R.string.no_null);			
		xieyi=(TextView)findViewById(R.id.xieyi);
		//实现点击文字跳转事件
		textClick();
		
		register_name=(EditText)findViewById(R.id.register_name);
		register_psd=(EditText)findViewById(R.id.register_psd);
		register_psd2=(EditText)findViewById(R.id.register_psd2);
		register_login=(Button)findViewById(R.id.register_login);
		ischeck=(CheckBox)findViewById(R.id.ischeck);
	}
	
	/**
	 * Turns the last ten characters of the R.string.xieyi text into a clickable span without an
	 * underline; for a 25-character string the span covers indices 15 to 25. The string must be at
	 * least ten characters long, or substring throws.
	 */
	private void textClick() {
		//获取协议说明文字
		String tiaokuanmsg=getResources().getString(R.string.xieyi);

		//获取跳转路径字体(跳转链接)
		xieyimsg=tiaokuanmsg.substring(tiaokuanmsg.length()-10, tiaokuanmsg.length());		
		//设置字体和点击事件
		SpannableString spanableInfo=new SpannableString(tiaokuanmsg);
		// xieyilister is a field set when the activity object is built, so it already holds its
		// listener when init reaches this call.
		spanableInfo.setSpan(new Clickable(xieyilister), tiaokuanmsg.length()-10, tiaokuanmsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);		
		//显示协议文字
		xieyi.setText(spanableInfo);
		//避免控件焦点冲突引起无法点击
		xieyi.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	
	/**
	 * Filled again from the inputs on every register click.
	 */
	private String user_name,user_psd,user_psd2;
	public void initdata() {
		register_login.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				//获取输入的用户名，密码和确定密码
				user_name=register_name.getText().toString().trim();
				user_psd=register_psd.getText().toString().trim();
				user_psd2=register_psd2.getText().toString().trim();			
				// The empty check runs first so blank fields get their own message; an empty
				// confirmation is caught by the length checks instead.
				if(user_name.length()==0||user_psd.length()==0){
					ToastUtils.ShowShort(RegisterActivity.this, "用户名或者密码不能为空");
					return;	
				}						
				// Example: a 5-character name fails here and a 25-character name fails the next
				// check; every length failure shows the same message.
				if(user_name.length()<6){
					ToastUtils.ShowShort(RegisterActivity.this,
							"账号或密码格式不正确请重新输入");
					return;
				}			
				if(user_name.length()>24){                                                              
					ToastUtils.ShowShort(RegisterActivity.this,
							"账号或密码格式不正确请重新输入");
					return;
				}
				if(user_psd.length()<6){
					ToastUtils.ShowShort(RegisterActivity.this,
							"账号或密码格式不正确请重新输入");
					return;
				}			
				if(user_psd2.length()<6){
					ToastUtils.ShowShort(RegisterActivity.this,
							"账号或密码格式不正确请重新输入");
					return;
				}	
				if(user_psd.length()>20){                                                              
					ToastUtils.ShowShort(RegisterActivity.this,
							"账号或密码格式不正确请重新输入");
					return;
				}			
				if(user_psd2.length()>20){
					ToastUtils.ShowShort(RegisterActivity.this,
							"账号或密码格式不正确请重新输入");
					return;
				}
					
				//判断两次密码输入是否一致
				if(!user_psd.equals(user_psd2)){
					ToastUtils.ShowShort(RegisterActivity.this,"两次输入的密码不一致,请重新填写");
					return;
				}				
				//查看协议是否确定选中
				boolean checked=ischeck.isChecked();
				if(!checked){
					ToastUtils.ShowShort(RegisterActivity.this,"当前协议未选中,不能注册...");
					return;
				}
				//服务器注册
				showLading(RegisterActivity.this, "注册中..");
				//获取用户标示,(标识用户某台手机)
				String uuid=UerMsgUtils.getuseruuid(RegisterActivity.this);
				// The IMEI from MobileUtil is sent as deviceId next to the uuid.
				String imei=MobileUtil.getInstance(RegisterActivity.this).getIMEI();
				JSONObject json=new JSONObject(); 	
				try {
					json.put("uid", user_name);
					json.put("pwd", Md5Coder.md5(user_psd));
					json.put("customerMark", uuid);
					json.put("deviceId", imei);
					json.put("op", "register");
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Xutls.postJson(Constant.base, json.toString(), new MyCallBack<String>() {
					
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						// Closed before parsing, so every success path clears the dialog.
						cancleDialog();
						JSONObject jsonobject;
						try {
							jsonobject=new JSONObject(result);
							int code=	jsonobject.getInt("error");
							if(code==0){
								// The success toast appears before datas is parsed; if that
								// parsing throws, the catch prints the error and finishActivity is
								// not reached.
								ToastUtils.ShowShort(RegisterActivity.this, "注册成功");
								//保存服务器注册的uuid
								String datas=jsonobject.getString("datas");
								JSONArray jsonArray=new JSONArray(datas);
								JSONObject jsObject=(JSONObject)jsonArray.get(0);
								String customerMark=jsObject.getString("customerMark");
								
								SharedPreferences sp=getSharedPreferences("uuid", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor=sp.edit();
								editor.putString("uuid", customerMark);
								editor.commit();
								// Closes through the BaseActivity helper without setting a result
								// for the caller.
								finishActivity();
							}else{
								ToastUtils.ShowShort(RegisterActivity.this, "注册失败");
							}					
						} catch (Exception e) {
							e.printStackTrace();
						}	
					}
					
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						super.onError(ex, isOnCallback);	
						cancleDialog();
						// Shown for request failures; the form keeps what the user typed.
						ToastUtils.ShowShort(RegisterActivity.this, "请求错误");
					}		
				});
			
			}
		});
	}
	
	
	
	//不带下划线的协议跳转文字
	class Clickable extends ClickableSpan{
		/**
		 * Run when the span is tapped; textClick passes xieyilister here.
		 */
		private final OnClickListener  mListener;
		public Clickable(OnClickListener  mListener){
			this.mListener=mListener;
		}
		
		//点击事件
		@Override
		public void onClick(View v) {
			// Passes on the view that was tapped to the wrapped listener.
			mListener.onClick(v);
			
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			// Starts from the default link paint, then turns the underline off and applies
			// R.color.text_color.
			super.updateDrawState(ds);
			//取消下划线
			ds.setUnderlineText(false);
			ds.setColor(getResources().getColor(R.color.text_color));
		}
	}
	//协议跳转
	private OnClickListener xieyilister=new OnClickListener(){

		@Override
		public void onClick(View v) {			
			// Opens the bundled about.htm asset in WebActivity with a fixed page title.
			intent= new Intent(RegisterActivity.this,WebActivity.class);
			intent.putExtra("url","file:///android_asset/web/about.htm");
			intent.putExtra("web_title","服务协议");
			startActivity(intent);				
		}
		
	};
}
