/*
 * Shows the diagnosis outcome screen: the boolean extra "result" picks either the success image
 * and its two texts or the failure image and its two texts. The title bar gets the fault title and
 * a help label on the right, and all setup happens in init.
 */
package com.elvono.internet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;

public class DiagonsisResultActivity extends BaseActivity {
    private ImageView center_img;
    private TextView img_textone;
    private TextView img_texttwo;
    private Button text_buttomthree;
    Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.the_samelayout);
        init();
        initdata();
    }

    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.the_samelayout_tilte));
        closeActivity();
        setTitleBar(R.string.guzhang);
        setRightText(true, R.string.right_help);
        // Defaults to false, so opening the screen without this extra shows the failure image and
        // texts.
        boolean isconnection = getIntent().getBooleanExtra("result",false);
        center_img = (ImageView) findViewById(R.id.center_img);
        img_textone = (TextView) findViewById(R.id.img_textone);
        img_texttwo = (TextView) findViewById(R.id.img_texttwo);
        if(isconnection){
            center_img.setBackgroundResource(R.mipmap.success_img);
            img_textone.setText(R.string.result_success_one);
            img_texttwo.setText(R.string.result_success_two);
        }else{
            center_img.setBackgroundResource(R.mipmap.fial_img);
            img_textone.setText(R.string.result_fail_one);
            img_texttwo.setText(R.string.result_fail_two);
        }

        // The bottom button is looked up after the result views, and its click listener has an
        // empty body.
        text_buttomthree = (Button) findViewById(R.id.text_buttomthree);
        text_buttomthree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public void initdata() {
    }

}
