/*
 * Base for the app's screens: it supplies title-bar helpers, a translucent status bar, a loading
 * dialog, back-key handling with a slide-out animation, and a SOAP request path. sendRequest turns
 * the action and JSON params into XML with XmlFile.createXml, starts a SoapWebService with the
 * shared soapCallback, and stores the caller's CallBackResult. The reply goes through setResult to
 * the main-thread handler, which hands it to that stored CallBackResult as a string. Only one
 * CallBackResult is held, so a second request sent before the first replies sends both replies to
 * the newer callback.
 */
package com.elvono.internet.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.dialog.LadingDialog;
import com.elvono.internet.utls.XmlFile;
import com.elvono.internet.webservice.SoapWebService;

import java.io.StringWriter;

import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity {
	private CallBackResult callBackResult;
	private LadingDialog dialog;
	/**
	 * Built on the main thread with the activity, so getResult runs on the UI thread whichever
	 * thread calls setResult.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// setResult sets arg1, not what, and what defaults to 0, so every message it posts
			// passes this check.
			if (msg.what == 0) {
				if(callBackResult!=null) {
					// obj is never null here, because soapCallback turns a null reply into ""
					// before calling setResult.
					callBackResult.getResult(msg.obj.toString());
				}

			}
		}
	};

	private SoapWebService.SoapCallback soapCallback = new SoapWebService.SoapCallback() {

		@Override
		public void onSuc(Object result, String invokeToken) {

			// The dialog is closed only for an empty reply; on a non-empty reply it stays open
			// until cancleDialog is called or the activity stops.
			if (result == null || result.equals(null) || result.equals("")) {
				cancleDialog();
				result = "";
			}
			setResult(result);

		}

		@Override
		public void onFail(Exception e, String invokeToken) {
			// On failure the dialog is closed and the CallBackResult gets "", as for an empty reply.
			cancleDialog();
			setResult("");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Subclasses must call super.onCreate before setContentView, because requestWindowFeature
		// below throws once content has been added.
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}


	/**
	 * 设置状态栏 透明布局
	 */
	protected void setImmerseLayout(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {   //判断版本 4.4以上才支持
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Pushes the given view down by the status bar height so its content is not drawn
			// under the now translucent bar; below KitKat nothing changes.
			int statusBarHeight = getStatusBarHeight(getBaseContext());
			view.setPadding(0, statusBarHeight, 0, 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the slide-out animation and still passes the event to super, so the
		// default back handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}


	public void finishActivity() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	/**
	 *  返回上一级
	 */
	public void closeActivity() {
		// Requires a view with id title_left in the current layout; otherwise findViewById returns
		// null and the next line throws.
		ImageButton title_left = (ImageButton) findViewById(R.id.title_left);
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

	public void setTitleBar(int title) {
		TextView title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText(title);

	}
	public void setTitleBar() {
		TextView title_center = (TextView) findViewById(R.id.title_center);
		title_center.setVisibility(View.GONE);

	}
	public void setTitleBar(String title) {
		TextView title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText(title);

	}

	public void setRightText(boolean isShow, int text) {
		TextView title_right = (TextView) findViewById(R.id.title_right);
		if (isShow) {
			title_right.setVisibility(View.VISIBLE);
			title_right.setText(text);
		} else {
			title_right.setVisibility(View.GONE);
		}
	}

	/**
	 * 调用接口完成后设置结果回调
	 * @param result
	 */
	public void setResult(Object result){
		Message message=new Message();
		message.obj=result;
		message.arg1=0;
		handler.sendMessage(message);
	}
	public void setRightText(boolean isShow, String text) {
		TextView title_right = (TextView) findViewById(R.id.title_right);
		if (isShow) {
			title_right.setVisibility(View.VISIBLE);
			title_right.setText(text);
		} else {
			title_right.setVisibility(View.GONE);
		}
	}


	/**
	 * 初始化控件
	 */
	public abstract void init();

	/**
	 * 初始化数据
	 */
	public abstract void initdata();

	/**
	 * 获取statusbar的高度
	 *
	 * @param context 上下文
	 * @return statusbar的高度
	 */
	public int getStatusBarHeight(Context context) {
		int result = 0;
		// Looks up the platform's status_bar_height dimension and returns 0 when that resource is
		// missing.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public void showLading(Context context, String msg) {
		// Replaces the dialog field, so cancleDialog and onStop reach only the most recently shown
		// dialog.
		dialog = new LadingDialog(context, R.style.progress_dialog, msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	public void cancleDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/** stop当前activity */
	@Override
	protected void onStop() {
		super.onStop();
		// Closing the dialog when the activity leaves the screen keeps it from outliving the
		// visible activity.
		cancleDialog();
	}

	/**
	 * 调用接口
	 * @param action
	 * @param params
	 * @param url
	 * @param callBackResult
	 */
	public void sendRequest(String action, JSONObject params, String url, CallBackResult callBackResult) {
		this.callBackResult = callBackResult;
		StringWriter out = new StringWriter();
		String str = XmlFile.createXml(out, action, params);
		SoapWebService soap = new SoapWebService(url, str);
		soap.setCallBack(soapCallback);
		soap.start();
	}
	public void sendRequest(String action, JSONObject params, String url, CallBackResult callBackResult,
							boolean isloading, String message,String uuid) {
		this.callBackResult = callBackResult;
		StringWriter out = new StringWriter();
		String str = XmlFile.createXml(out, action, params);
		// isloading, message and uuid are passed straight to SoapWebService; this class does not
		// read them.
		SoapWebService soap = new SoapWebService(url, str,isloading,message,uuid);
		soap.setCallBack(soapCallback);
		soap.start();
	}
	public CallBackResult getCallBackResult() {
		return callBackResult;
	}

	public void setCallBackResult(CallBackResult callBackResult) {
		this.callBackResult = callBackResult;
	}

	/**
	 * Receives the reply text on the UI thread; "" means the call failed or the reply was empty.
	 */
	public interface CallBackResult {
		void getResult(String result);
	}
}
