/*
 * Startup screen: onCreate requests contacts, storage, phone-state and location permissions with
 * request code 100, then branches on the FIRST_OPEN flag from SpUtils. When the flag is false no
 * layout is set, and the permission success callback moves on to LadingActivity. When it is true,
 * a splash with a skip button is shown and a CountDownTimer updates the button each second. A
 * Handler then posts TimeRunnable to open MainActivity after five seconds, unless a skip press has
 * already cleared the shared time field.
 */
package com.elvono.internet;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.utls.AppConstants;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.Md5Coder;
import com.elvono.internet.utls.SpUtils;
import com.elvono.internet.utls.UerMsgUtils;
import com.elvono.internet.utls.Xutls;
import com.elvono.internet.webservice.SoapWebService;

import java.util.Random;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 欢迎页(app启动页)
 * @functions:主要功能为检测app使用状态
 */
public class WelcomeActivity extends Activity {
    /**
     * The same 5000 ms drives the countdown and the delayed launch, so both end together.
     */
    private  final long SPLASH_LENGTH = 5000;// 延迟5秒
    private Button welcome_btn;
    private ImageView welcome_img;
    /**
     * Any non-zero value lets TimeRunnable launch MainActivity; the skip button sets it to 0.
     */
    private int time=5;
    TimeCountDownTimer tcd;
    Intent intent;
    Handler handler=new Handler();
    private boolean isIntent=false;   
    //第一次请求
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// The answers come back through onRequestPermissionsResult to the annotated methods for
		// code 100.
		PermissionGen.with(WelcomeActivity.this)
		.addRequestCode(100)
		.permissions(
				Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION,
			    Manifest.permission.ACCESS_COARSE_LOCATION)
		.request();//一次性申请完权限
		
	
    // When false, nothing is drawn here, and only doSomething starts the next screen once
    // permissions are granted.
    boolean isFirstOpen=SpUtils.getBoolean(WelcomeActivity.this, AppConstants.FIRST_OPEN);
	if(!isFirstOpen){
	}else{
		setContentView(R.layout.welcome);
		//获取控件对象
		welcome_img=(ImageView)findViewById(R.id.welcome_img);
		welcome_btn=(Button)findViewById(R.id.welcome_btn);
		
		// One drawable serves as both the loading image and the failure image.
		ImageOptions options=new ImageOptions.
		   Builder().setLoadingDrawableId(R.mipmap.pic_guidepage_2).
		   setFailureDrawableId(R.mipmap.pic_guidepage_2).setUseMemCache(true).build();
		
		new Random();
		getsaveuser();
		x.image().bind(welcome_img, "", options);
		welcome_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting time to 0 makes the pending TimeRunnable skip its launch, so
				// MainActivity is not started a second time.
				time=0;
					Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
			        startActivity(intent);
			        finish();
			
			}
		});
		// Ticks every 1000 ms across SPLASH_LENGTH to refresh the skip label.
		tcd = new TimeCountDownTimer(SPLASH_LENGTH, 1000);
		tcd.start();
		handler.postDelayed(new TimeRunnable(),SPLASH_LENGTH);//执行主菜单动画
	}
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Forwards the system result so that PermissionGen can call the annotated success or
		// failure method.
		PermissionGen.onRequestPermissionsResult(WelcomeActivity.this, requestCode, permissions, grantResults);
	}

	  @PermissionSuccess(requestCode = 100)
	    public void doSomething(){
		  isIntent=true;
		  boolean isFirstOpen=SpUtils.getBoolean(WelcomeActivity.this, AppConstants.FIRST_OPEN);
		  // Skipped when the activity is finishing or FIRST_OPEN is true, because in that case the
		  // splash timer handles navigation.
		  if(!isFinishing()&&!isFirstOpen){
			  intent=new Intent(this,LadingActivity.class);
			  startActivity(intent);
			  finish();
		  }
	    }
	    
	    @PermissionFail(requestCode = 100)
	    public void doFailSomething(){
	    // Asks again for only contacts, storage and phone state; the two location permissions from
	    // the first request are left out.
	    PermissionGen.with(WelcomeActivity.this)
				.addRequestCode(100)
				.permissions(
						Manifest.permission.WRITE_CONTACTS,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_PHONE_STATE)
				.request();//一次性申请完权限
	    }
		
	/**
	 * 倒计时
	 *
	 */

		class TimeCountDownTimer extends CountDownTimer{

			public TimeCountDownTimer(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onFinish() {
			welcome_btn.setText("正在跳转");
			}

			@Override
			public void onTick(long millisUntilFinished) {
			// Shows the whole seconds left, cut down: with 3400 ms remaining the label reads 3s.
			welcome_btn.setText("跳过"+millisUntilFinished/1000+"s");
			}
		}
		
		
		class TimeRunnable implements Runnable{
			public TimeRunnable(){}
			@Override
			public void run() {
				// Runs after SPLASH_LENGTH; if the skip button has already set time to 0, it does
				// nothing.
				if(time!=0){
					 //开启主界面
			                 Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
			                 startActivity(intent);
			                 finish();
				}
			}
			
		}

	/*
	 * 获取保存用户信息
	 */
	private void getsaveuser() {
		getIp();
        // Reads the name and password from the same "user" preferences that LoginActivity uses to
        // prefill its name field.
        SharedPreferences sp=getSharedPreferences("user", Context.MODE_PRIVATE);
        String user_name=sp.getString("user_name", "");//获取账号
        String user_psd=sp.getString("user_psd", "");//获取密码
        if(!user_name.equals("")&&user_name!=null){
        }
		
	}
	
	
	
	

	private void getIp() {
	}

	//自动登录
	 private void autologin(String user_name,String user_psd) {	
		 //通过用户手机获取用户uuid
		 UerMsgUtils.getuseruuid(WelcomeActivity.this);
		
		// Builds the same login request as LoginActivity, with an extra type of "2".
		JSONObject json=new JSONObject(); 
    	
    	try {
    		
			json.put("uid", user_name);
			json.put("pwd", Md5Coder.md5(user_psd));
			json.put("type", "2");
			json.put("op", "login");
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	 Xutls.postJson(Constant.base, json.toString(), new MyCallBack<String>() {
		    
	        	
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				System.out.println(result.toString());
				JSONObject jsonobject;
				try {
					
					jsonobject=new JSONObject(result);
					int code=	jsonobject.getInt("error");
					// Both branches save the same credentials, so the stored user is kept whatever
					// error code comes back; a network failure saves nothing.
					if(code==0){
						
						
						UerMsgUtils.saveuser(WelcomeActivity.this, user_name, user_psd, "");
					}else{
						
						UerMsgUtils.saveuser(WelcomeActivity.this, user_name, user_psd, "");
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
			}
		});
	}
	 
    SoapWebService.SoapCallback soapCallback = new SoapWebService.SoapCallback() {
        @Override
        public void onSuc(Object result, String invokeToken) {
            try {
                //判断权限用户
                System.out.println(result.toString());
                // Parses the SOAP result as JSON and reads its "code" field; any parse error is
                // only printed.
                JSONObject jsonObject = new JSONObject(result.toString());
                jsonObject.getInt("code");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFail(Exception ex, String invokeToken) {

        }
    };
    
	    
}
