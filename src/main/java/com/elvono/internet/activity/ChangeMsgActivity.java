/*
 * Password change screen. initdata reads the saved user name and the MD5 hash of the password from
 * the "user" SharedPreferences. On a submit tap it checks the three fields locally against that
 * hash. It then posts a modifyUserInfo JSON request with hashed old and new passwords through
 * Xutls.postJson. When the reply has error 0, saveuser stores the new hash and the screen closes.
 * onCreate must call init before initdata, since initdata attaches the listener to btn_sub, which
 * init looks up.
 */
package com.elvono.internet.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.Md5Coder;
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.UerMsgUtils;
import com.elvono.internet.utls.Xutls;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMsgActivity extends BaseActivity{
    private EditText change_old;
    private EditText change_psd;
    private EditText change_psd2;
    private Button btn_sub;
    private String user_name;
    /**
     * Holds the MD5 hash written by saveuser, not the plain password, so every comparison below
     * hashes the typed value first.
     */
    private String user_psd;
    private String user_oldpsd;
    private String user_newpsd;
    private String user_newpsd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_msg);
        init();
        initdata();
    }

    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.changemsg_title));
        closeActivity();
        setTitleBar(R.string.changemsg_title);
        setRightText(false,null);
        change_old = (EditText) findViewById(R.id.change_old);
        change_psd = (EditText) findViewById(R.id.change_psd);
        change_psd2 = (EditText) findViewById(R.id.change_psd2);
        btn_sub = (Button) findViewById(R.id.btn_sub);
    }

    @Override
    public void initdata() {
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        user_name = sp.getString("user_name", "");

        user_psd = sp.getString("user_psd", "");

        // With no saved user name the button gets no listener, so taps on it do nothing.
        if (!user_name.equals("") && (user_name != null)) {
            btn_sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    user_oldpsd = change_old.getText().toString().trim();//原密码
                    user_newpsd = change_psd.getText().toString().trim();//新密码
                    user_newpsd2 = change_psd2.getText().toString().trim();//确认新密码
                    // This toast fires only when all three fields are empty, and no other branch
                    // runs after it. If only some are empty, the later checks catch them; for
                    // example, an empty new password fails the length check below.
                    if ((user_newpsd.length() == 0) && (user_newpsd2.length()) == 0 && user_oldpsd.length() == 0) {
                        ToastUtils.ShowShort(ChangeMsgActivity.this, "请填写完整的信息");
                    } else if (user_newpsd.length() < 6) {
                        ToastUtils.ShowShort(ChangeMsgActivity.this, "新密码格式不正确请重新输入");
                        return;
                    } else if (user_newpsd2.length() < 6) {
                        ToastUtils.ShowShort(ChangeMsgActivity.this, "新密码格式不正确请重新输入");
                        return;
                    }else if (user_newpsd.length() > 20) {
                        ToastUtils.ShowShort(ChangeMsgActivity.this, "新密码格式不正确请重新输入");
                        return;
                    } else if (user_newpsd2.length() > 20) {
                        ToastUtils.ShowShort(ChangeMsgActivity.this, "新密码格式不正确请重新输入");
                        return;
                    }else if (!user_psd.equals(Md5Coder.md5(user_oldpsd))){
                        ToastUtils.ShowShort(ChangeMsgActivity.this, "原始密码不正确");
                        return;
                    }else if (!user_newpsd.equals(user_newpsd2)){
                        ToastUtils.ShowShort(ChangeMsgActivity.this, "两次输入的新密码不一致");
                        return;
                    }else if (user_psd.equals(Md5Coder.md5(user_newpsd))){
                        ToastUtils.ShowShort(ChangeMsgActivity.this, "新密码不能与原始密码相同");
                        return;
                    }
                    else {
                        // customerMark identifies the account to the server; passwords are sent
                        // only as MD5 hashes, never as typed.
                        String customerMark = UerMsgUtils.getuseruuid(ChangeMsgActivity.this);
                        JSONObject object  = new JSONObject();
                        // A put failure is only logged.
                        try {
                            object.put("op","modifyUserInfo");
                            object.put("customerMark",customerMark);
                            object.put("pwd", Md5Coder.md5(user_oldpsd));
                            object.put("newPwd",Md5Coder.md5(user_newpsd));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The loading dialog stays up until one of the two callbacks below
                        // dismisses it.
                        showLading(ChangeMsgActivity.this,"修改密码中...");
                        Xutls.postJson(Constant.base,object.toString(), new MyCallBack<String>() {
                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);
                                cancleDialog();
                                try {
                                    // The reply must carry an integer "error" field, where 0 means
                                    // success. An unparsable reply or a missing field throws, and
                                    // the catch only logs it; the dialog has already been
                                    // dismissed, and the screen stays open.
                                    int error = new JSONObject(result).getInt("error");
                                    if (error == 0){
                                        ToastUtils.ShowShort(ChangeMsgActivity.this,"修改成功");
                                        // saveuser hashes the plain new password, so the stored
                                        // value stays in the same form the checks above compare
                                        // against.
                                        saveuser(user_name,user_newpsd);
                                        finishActivity();
                                    }else {
                                        ToastUtils.ShowShort(ChangeMsgActivity.this,"修改失败");
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                super.onError(ex, isOnCallback);
                                ToastUtils.ShowShort(ChangeMsgActivity.this,"修改失败,请检查网络");
                                cancleDialog();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Writes the name and the MD5 of the given plain password under the same keys initdata reads;
     * commit writes synchronously before returning.
     */
    private void saveuser(String user_name, String user_psd) {
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("user_name", user_name);
        edit.putString("user_psd", Md5Coder.md5(user_psd));
        edit.commit();
    }

    /**
     * Reads a "code" field, where 1 means success, rather than "error". On success it saves the
     * new password but does not close the screen.
     */
    CallBackResult callBackResult =  new BaseActivity.CallBackResult(){

        @Override
        public void getResult(String result) {
            cancleDialog();
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("code");
                if (code == 1){
                    ToastUtils.ShowShort(ChangeMsgActivity.this,"修改成功");
                    saveuser(user_name,user_newpsd);
                }else {
                    ToastUtils.ShowShort(ChangeMsgActivity.this,"修改失败");
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };
}
