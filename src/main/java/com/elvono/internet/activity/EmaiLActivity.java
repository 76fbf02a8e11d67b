/*
 * Sets up the e-mail binding form: init prepares the title bar without a right-hand label and
 * binds the address field, code field and bind button. initdata is empty, so no listener is
 * attached here.
 */
package com.elvono.internet.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;

public class EmaiLActivity extends BaseActivity {
    private EditText email_adress;
    private EditText code_num;
    private Button binding_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_adress);
        init();
        initdata();
    }

    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.email_title));
        closeActivity();
        setTitleBar(R.string.email_adress);
        setRightText(false, null);
        email_adress = (EditText) findViewById(R.id.email_adress);
        code_num = (EditText) findViewById(R.id.code_num);
        binding_email = (Button) findViewById(R.id.binding_email);
    }

    @Override
    public void initdata() {

    }
}
