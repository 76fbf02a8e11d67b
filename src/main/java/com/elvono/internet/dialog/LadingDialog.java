/*
 * Progress dialog with a transparent window background. It shows the message passed to its
 * three-argument constructor, or a default loading text when that message is null or empty.
 */
package com.elvono.internet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.elvono.internet.R;

public class LadingDialog extends Dialog {
    private Context context;
    private String msg;

    public LadingDialog(Context context) {
        super(context);
    }

    public LadingDialog(Context context, int themeResId,String msg) {
        super(context, themeResId);
        this.context=context;
        this.msg=msg;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ladingdialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_loading = (TextView) findViewById(R.id.id_tv_loadingmsg);
        // The one-argument constructor leaves msg null, so a dialog built with it always shows the
        // default text.
        if(msg!=null&&!msg.equals("")){
            tv_loading.setText(msg);
        }else{
            tv_loading.setText("努力加载中...");
        }

    }
}
