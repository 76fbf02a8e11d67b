/*
 * Shows the about screen: it sets up the title bar and fills one text view with the installed
 * app's version name, read from the package manager.
 */
package com.elvono.internet.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;

/**
 * 关于我们
 *
 */
public class AboutActivity extends BaseActivity {
    private TextView img_texttwo;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        init();
        initdata();

    }

    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.about_us_title));
        closeActivity();
        setTitleBar(R.string.about_us_title);
        setRightText(false, R.string.no_null);

        img_texttwo = (TextView) findViewById(R.id.img_texttwo);
        // If the package lookup throws NameNotFoundException, only the stack trace is printed and
        // the text view keeps whatever the layout gave it.
        try {
            PackageManager packageManager = getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(),
                    0);
            img_texttwo.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing to load here, because init already filled the only dynamic field.
     */
    @Override
    public void initdata() {

    }


}
