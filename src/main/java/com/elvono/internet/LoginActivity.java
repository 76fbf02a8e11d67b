/*
 * Login screen: init() finds the views and prefills the last saved user name, then initdata()
 * wires the password-visibility toggle, the login button and the help link, so init must run
 * first. A login click posts a JSON request through Xutls with the name and the MD5 of the
 * password. When the response has error code 0, the returned customerMark is stored in the "uuid"
 * preferences and the App login state is set to 2. The user is then saved via UerMsgUtils, and the
 * raw response goes back to the caller with result code 100.
 */
package com.elvono.internet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvono.internet.activity.Problem2Activity;
import com.elvono.internet.app.App;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.Md5Coder;
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.UerMsgUtils;
import com.elvono.internet.utls.Xutls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录界面
 */
public class LoginActivity extends BaseActivity {
    /**
     * Shared by the register and help click handlers; each click overwrites it before starting the
     * next screen.
     */
    Intent intent;
    private ImageView btn_lookpsd;
    private TextView btn_loginhelp,btn_regist;
    private EditText login_name,login_psd;
    private Button btn_login;
    private ImageButton title_left;//标题左button

    private TextView title_right;//标题右TextView

    
    private boolean  psdHidden=true;//true代表密码输入框密码不可见，默认true
    //当前用户的用户名以及密码内容
    private String user_name,user_psd;
    /**
     * Calls init before initdata because initdata attaches listeners to views that init looks up;
     * in the other order those fields would still be null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        init();
        initdata();
    }
    @Override
    public void init() {
    	title_right=(TextView)findViewById(R.id.title_right);
    	btn_regist=(TextView)findViewById(R.id.btn_regist);
    	btn_regist.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				intent= new Intent(LoginActivity.this,RegisterActivity.class);
				startActivity(intent);				
			}
		});
    	setImmerseLayout(findViewById(R.id.login_title));//使当activity全屏沉浸
		  closeActivity();//设置关闭activity	
		  setTitleBar("登录");//设置标题
		  setRightText(false,"");//设置右TextView:(参照其余界面进行)
		  
		  // Replaces the left title button's image with the close icon after the base-class title
		  // setup has run.
		  title_left=(ImageButton)findViewById(R.id.title_left);
		  title_left.setImageResource(R.mipmap.close);
         //获取控件对象
         login_name=(EditText)findViewById(R.id.login_name);
         login_psd=(EditText)findViewById(R.id.login_psd);
         btn_lookpsd=(ImageView)findViewById(R.id.btn_lookpsd);
         btn_login=(Button)findViewById(R.id.btn_login);
         btn_loginhelp=(TextView)findViewById(R.id.btn_loginhelp);
         
         //若本地保存了上次登录的用户名，则填入输入框
        SharedPreferences sp=getSharedPreferences("user", Context.MODE_PRIVATE);
        // A local variable that shadows the field of the same name; the field itself is only
        // filled when the login button is clicked.
        String user_name=sp.getString("user_name", "");//获取账号
        if(!user_name.equals("")&&user_name!=null){
        	  login_name.setText(user_name);
        	  // When a name was restored, the visibility toggle is hidden, so the password stays
        	  // masked for that session.
        	  btn_lookpsd.setVisibility(View.GONE);
        }
    }
    @Override
    public void initdata() {
    	
    	
    	

        //设置密码输入框密码显示与关闭事件
        btn_lookpsd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // psdHidden starts true, so the first click reveals the text with
                // HideReturnsTransformationMethod and shows the pass_on icon, and the next click
                // masks it again.
                if(psdHidden){
                    psdHidden=false;
                    btn_lookpsd.setBackgroundResource(R.mipmap.pass_on);
                    login_psd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    psdHidden=true;
                    btn_lookpsd.setBackgroundResource(R.mipmap.pass_off);
                    login_psd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        //登录事件
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	
            	 // Both values are trimmed, so input made only of spaces counts as empty and goes
            	 // to the else branch.
            	 user_name=login_name.getText().toString().trim();
                 user_psd=login_psd.getText().toString().trim();
                 
                 if(user_name.length()!=0&&user_psd.length()!=0){
                	 // The loading dialog opened here is closed by cancleDialog in both onSuccess
                	 // and onError.
                	 showLading(LoginActivity.this, "正在登陆...");
                	 UerMsgUtils.getuseruuid(LoginActivity.this);
               		
               		
               		JSONObject json=new JSONObject(); 
                	
                	try {
                		
						// The password is sent only as Md5Coder.md5 of the trimmed text, the same
						// hashing RegisterActivity uses.
						json.put("uid", user_name);
						json.put("pwd", Md5Coder.md5(user_psd));
						json.put("op", "login");
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
                	
                	 Xutls.postJson(Constant.base, json.toString(), new MyCallBack<String>() {
					    
    		        	
    					@Override
    					public void onSuccess(String result) {
    						super.onSuccess(result);
    						// Dismissed before parsing, so a parse failure below still clears the
    						// dialog but shows no toast.
    						cancleDialog();
    						JSONObject jsonobject;
    						try {
    							jsonobject=new JSONObject(result);
    							int code=	jsonobject.getInt("error");
    							if(code==0){
    								// datas holds a JSON array as a string and only its first
    								// element is read; an empty array makes get(0) throw, which
    								// the catch prints without telling the user.
    								String datas=jsonobject.getString("datas");
    								JSONArray jsonArray=new JSONArray(datas);
    								JSONObject jsObject=(JSONObject)jsonArray.get(0);
    								String customerMark=jsObject.getString("customerMark");
    								//保存服务器注册的uuid
    								
    								SharedPreferences sp=getSharedPreferences("uuid", Context.MODE_PRIVATE);
    								SharedPreferences.Editor editor=sp.edit();
    								editor.putString("uuid", customerMark);
    								editor.commit();
                                	ToastUtils.ShowShort(LoginActivity.this, "登录成功");
                                 //登录成功后设置一级按钮状态
                                	((App)getApplicationContext()).setIslogin(2);
                                     //保存登录状态
                         			UerMsgUtils.saveuser(LoginActivity.this, user_name, user_psd, "");
                                    //返回主菜单页面
                                     Intent intent = new Intent();
                                     // The whole server response goes back under "usermsg" with
                                     // result code 100, and then this screen finishes.
                                     intent.putExtra("usermsg", result);
                                     setResult(100, intent);
                                     finish();

    							}else{
    								// Any non-zero error code leaves the screen open, so the user
    								// can retry.
    								ToastUtils.ShowShort(LoginActivity.this, "登录失败");
    							}								

    						} catch (Exception e) {
    							e.printStackTrace();
    						}	
    					}
    					@Override
    					public void onError(Throwable ex, boolean isOnCallback) {
    						super.onError(ex, isOnCallback);
    						// Reached on request failures such as no network; the dialog is closed
    						// after the toast.
    						ToastUtils.ShowShort(LoginActivity.this, "登录失败,请检查网络");
    						cancleDialog();
    					}		
    				});
                 }else{
                     ToastUtils.ShowShort(LoginActivity.this, "用户名或者密码不能为空");
                 }
            }
        });
        
        //登录帮助
        btn_loginhelp.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Opens the help screen with type 5; Problem2Activity decides what that value
				// selects.
				intent=new Intent(LoginActivity.this,Problem2Activity.class);
				intent.putExtra("type", 5);
				startActivity(intent);	
			}
		});
    }

    /**
     * 回调方法
     */
    BaseActivity.CallBackResult callBackResult=new BaseActivity.CallBackResult() {
        // Reads a "code" field and treats 1 as success, unlike the Xutls login path above, which
        // checks "error" equal to 0.
        @Override
        public void getResult(String result) {
            cancleDialog();
            try {
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.getInt("code")==1){
                    ToastUtils.ShowShort(LoginActivity.this, "登录成功");
                }else{
                    ToastUtils.ShowShort(LoginActivity.this, "登录失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
