/*
 * A plain platform Dialog built from a context, with no content or behaviour of its own.
 */
package com.elvono.internet.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 添加网址对话框(WebSiteTestSpeedActivity只创建,未显示)
 */
public class AddHttpDialog extends Dialog {

    public AddHttpDialog(Context context) {
        super(context);
    }
}
