/*
 * Lets the user rename their account. init binds the input and the button, and initdata attaches
 * the click handler. That handler accepts a trimmed name of 6 to 24 characters and posts a
 * modifyUserInfo request carrying customerMark and userName. On error 0 it returns the new name to
 * the calling screen and finishes.
 */
package com.elvono.internet.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.UerMsgUtils;
import com.elvono.internet.utls.Xutls;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserActivity extends BaseActivity {
    private EditText ed_username;
    private Button change_btn;
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_user);
        init();
        initdata();
    }

    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.change_usertitle));
        closeActivity();
        setTitleBar("修改用户名");
        setRightText(false,R.string.no_null);
        ed_username = (EditText) findViewById(R.id.ed_username);
        change_btn = (Button) findViewById(R.id.change_btn);
    }

    @Override
    public void initdata() {
        change_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = ed_username.getText().toString().trim();
                // The trimmed length must be between 6 and 24: "abcde" (5) is rejected, a
                // 24-character name passes and a 25-character one is rejected.
                if (username.length() < 6){
                    ToastUtils.ShowShort(ChangeUserActivity.this,"请输入符合规范的用户名");
                    return;
                }else if (username.length() > 24){
                    ToastUtils.ShowShort(ChangeUserActivity.this,"请输入符合规范的用户名");
                    return;
                }else {
                    SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                     String user_name = sp.getString("user_name", "");
                    // Only op, customerMark and userName go into the request; the account is
                    // identified by customerMark, not by the stored name.
                    String customerMark = UerMsgUtils.getuseruuid(ChangeUserActivity.this);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("op", "modifyUserInfo");
                        jsonObject.put("customerMark",customerMark);
                        jsonObject.put("userName",username);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dialog shown here is dismissed in both the success and the error
                    // callback.
                    showLading(ChangeUserActivity.this,"修改信息中...");
                    Xutls.postJson(Constant.base, jsonObject.toString(), new MyCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            cancleDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int error = jsonObject.getInt("error");
                                // Only error 0 counts as success. Any other value shows a failure
                                // toast and keeps the screen open, so the user can try another
                                // name.
                                if (error == 0) {
                                    ToastUtils.ShowShort(ChangeUserActivity.this, "修改成功");
                                    // The caller receives result code 200 with the "username"
                                    // extra holding the trimmed name captured at click time, and
                                    // can update its display from that.
                                    Intent  intent = new Intent();
                                    intent.putExtra("username",username);
                                    setResult(200,intent);
                                    finishActivity();
                                } else {
                                    ToastUtils.ShowShort(ChangeUserActivity.this, "修改失败");
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Network failures show a toast and dismiss the dialog; no result is
                            // set, so the caller gets nothing back for this attempt.
                            super.onError(ex, isOnCallback);
                            ToastUtils.ShowShort(ChangeUserActivity.this,"修改失败,请检查网络");
                            cancleDialog();
                        }
                    });
                }


            }
        });

    }
}
