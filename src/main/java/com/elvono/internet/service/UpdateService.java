/*
 * Checks for a newer app build. getUpdeteBean downloads a text record from Constant.apkurl, splits
 * it on '&' and stores version, description and download URL. isNeedUpdate compares that stored
 * version with the installed versionName, so getUpdeteBean must run first. update opens Test.apk
 * from external storage with an install intent.
 */
package com.elvono.internet.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.elvono.internet.bean.UpdeteBean;
import com.elvono.internet.utls.Constant;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService {
    private Context context;
    UpdeteBean updeteBean;

    public UpdateService(Context context) {
        this.context = context;
    }

    /**
     * 功能：获取最新版本信息
     *
     */
    public UpdeteBean getUpdeteBean() throws Exception {
        StringBuilder sb = new StringBuilder();
        BufferedReader in = null;
        try {
            URL url = new URL(Constant.apkurl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        String result = sb.toString();
        UpdeteBean updeteBean = new UpdeteBean();
        // Example: "a&1.2&notes&path" gives version 1.2, description notes and url path; field 0
        // is ignored, and fewer than four fields throw ArrayIndexOutOfBoundsException.
        updeteBean.setVersion(result.split("&")[1]);
        updeteBean.setDescription(result.split("&")[2]);
        updeteBean.setUrl(result.split("&")[3]);
        this.updeteBean = updeteBean;
        return updeteBean;
    }

    /**
     * 功能：判断是否需要更新
     *
     */
    public boolean isNeedUpdate() {
        // updeteBean stays null until getUpdeteBean has succeeded.
        String newVersion = updeteBean.getVersion();  // 从网络中获取新版本号
        String nowVersion = "";     // 获取当前版本
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            nowVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Plain string inequality, not ordering: 1.10 against 1.9 returns true, and so does a
        // remote version older than the installed one.
        return !newVersion.equals(nowVersion);  // 比较当前版本和从网络中获取版本，如果不同返回true，否则返回false
    }

    /**
     * 功能：打开安装包进行安装
     *
     */
    private void update() {
        // The APK MIME type asks the system installer to open Test.apk from the root of external
        // storage.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Test.apk")), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
