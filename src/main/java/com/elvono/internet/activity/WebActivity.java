/*
 * Shows a web page in a WebView; the title bar text and the address both come from the launching
 * intent's extras.
 */
package com.elvono.internet.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;

/**
 * 网页界面
 * extras: "web_title" 标题, "url" 网址
 */
public class WebActivity extends BaseActivity {
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        // init must run first because it assigns webview, which initdata dereferences.
        init();
        initdata();
    }

    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.web_title));
        closeActivity();
        // A missing "web_title" extra reaches setTitleBar as null.
        setTitleBar(getIntent().getStringExtra("web_title"));
        setRightText(false, R.string.no_null);

        webview = (WebView) findViewById(R.id.webview);
        // 链接在本页打开
        webview.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initdata() {
        webview.loadUrl(getIntent().getStringExtra("url"));
    }
}
