/*
 * Checks a server for a newer app version and, when asked, downloads the new package and opens it
 * for install. init reads the installed version, shows a loading dialog and starts ThreadIp, which
 * gets a string from IpAdress off the main thread and hands it to handler. handler posts the
 * upgrade query, and a reply with a higher versionCode stores the new name, url and description
 * and sets isUpdate. The update button then opens showUpdateDialog, whose confirm button calls
 * downFile. The downloaded file goes to the installer only after isSignedLikeThisApp matches its
 * package name and signatures to the installed app.
 */
package com.elvono.internet.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.base.BaseActivity;
import com.elvono.internet.bean.UpdeteBean;
import com.elvono.internet.inteface.MyCallBack;
import com.elvono.internet.inteface.ProgressCallBack;
import com.elvono.internet.service.UpdateService;
import com.elvono.internet.utls.Constant;
import com.elvono.internet.utls.FileUtils;
import com.elvono.internet.utls.IpAdress;
import com.elvono.internet.utls.MobileUtil;
import com.elvono.internet.utls.ToastUtils;
import com.elvono.internet.utls.UerMsgUtils;
import com.elvono.internet.utls.Xutls;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends BaseActivity {

    private int currentVersionCode;//旧版本的版本号
    private int newVersionCode;//新版本的版本号
    private String newVersionName;//新版本的版本名
    private String downloadUrl;//新版本的下载地址
    private String currentVersionName, description;//版本的描述信息
    private Button btn_update;//升级按钮
    private TextView img_texttwo;
    private ProgressDialog progressDialog;
    private FileUtils fileUtils;
    /**
     * This is passed to Xutls.downFilePost as the save path for every download. The success
     * handler deletes the result only when the signature check fails.
     */
    private String filepath = Environment.getExternalStorageDirectory() + File.separator + "gdwl.apk";
    private UpdeteBean info;
    /**
     * Only a reply whose versionCode exceeds currentVersionCode sets this to true. Until then the
     * update button shows the no-upgrade text and toast instead of the dialog.
     */
    private boolean isUpdate = false;
    Intent intent;
    /**
     * handler writes this from ThreadIp's message and downFailure reads it, so it is null until
     * that message has been handled.
     */
    String ip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update);
        init();
    }

    UpdateService updateservice;

    /**
     * 初始化相关数据
     */
    @Override
    public void init() {
        setImmerseLayout(findViewById(R.id.update_title));
        closeActivity();
        setTitleBar(R.string.update_title);
        setRightText(false,null);
        img_texttwo = (TextView) findViewById(R.id.img_texttwo);
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            currentVersionName = packageInfo.versionName;
            img_texttwo.setText("当前版本" + currentVersionName);
            // If the package lookup fails, currentVersionCode stays 0, so any positive server
            // versionCode counts as newer.
            currentVersionCode=packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        img_texttwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(UpdateActivity.this,UpDateDetails.class);
                startActivity(intent);
            }
        });
        btn_update = (Button) findViewById(R.id.btn_update);
        btn_update.setText("正在检查");
        // Both callbacks of the upgrade query call cancleDialog once the reply or error arrives.
        showLading(UpdateActivity.this, "检查更新中...");
        // The lookup runs on its own thread. Its result comes back through handler, which was
        // created with the activity on the main thread, so the request and the button updates
        // happen there.
        Thread thread=new ThreadIp();
        thread.start();
        // A click before the upgrade reply arrives sees isUpdate false, so it gets the no-upgrade
        // text and toast even if a newer version exists.
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUpdate) {
                    showUpdateDialog();
                }else{
                    btn_update.setText("暂无升级");
                    ToastUtils.ShowShort(UpdateActivity.this,"当前已是最新版本");
                }
            }
        });
    }
    /**
     * 提示更新版本
     */
    private void showUpdateDialog() {
        // newVersionName and description come from the upgrade reply, which is handled before
        // isUpdate lets this dialog open. setCancelable(false) means only the two buttons close
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("请升级APP至版本" + newVersionName);
        builder.setMessage("版本更新信息:" + description);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download starts only while external storage is mounted, because filepath
                // points into it.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {//SD卡可用
                    boolean needUpdate = true;//true时需要更新，false时不需要更新
                    if (needUpdate) {//需要更新
                        // The download is asynchronous, so initData runs at once with the
                        // description, before the file has arrived.
                        downFile();
                        fileUtils = new FileUtils();
                        // description is passed on here and never reaches downFile.
                        fileUtils.initData(description);
                    } else {//不需要更新
                        ToastUtils.ShowShort(UpdateActivity.this, "当前为最新版本");
                    }
                } else {//SD卡不可用
                    ToastUtils.ShowShort(UpdateActivity.this, "SD卡不可用，请插入SD卡");
                }

            }
        });
        // Cancel only closes the dialog. isUpdate stays true, so the button can reopen it.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            //取消按钮触发的事件
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }
    /**
     * 开始下载文件
     */
    private void downFile() {
        // The dialog is created here but shown only from onLoading. Success and error both dismiss
        // it, whether or not any progress was reported.
        progressDialog = new ProgressDialog(this);
        Xutls.downFilePost(downloadUrl, filepath, new ProgressCallBack<File>() {
            @Override
            public void onSuccess(File result) {
                super.onSuccess(result);
                progressDialog.dismiss();
                // Before install, a file whose package name or signatures differ from this app is
                // deleted. It is reported with the same message as a network failure.
                if (!isSignedLikeThisApp(result)) {
                    result.delete();
                    ToastUtils.ShowShort(UpdateActivity.this,"下载失败，请检查网络和SD卡");
                    return;
                }
                ToastUtils.ShowShort(UpdateActivity.this,"下载成功");
                // ACTION_VIEW with the package-archive MIME type hands the file to the system
                // installer.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                startActivity(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                progressDialog.dismiss();
                ToastUtils.ShowShort(UpdateActivity.this,"下载失败，请检查网络和SD卡");
            }
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                super.onLoading(total, current, isDownloading);
                // Style, message and show are applied again on every progress callback, so the
                // dialog appears with the first one.
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("亲，努力下载中。。。");
                progressDialog.show();
                // Both counts are cast to int. For example, total 3000000 and current 1500000 fill
                // half the bar.
                progressDialog.setMax((int) total);
                progressDialog.setProgress((int) current);
            }
        });
    }
    /**
     * 校验安装包的包名和签名与当前应用一致
     */
    private boolean isSignedLikeThisApp(File apk) {
        // Checks the archive against the installed app. Null input, an unparsable file or another
        // package name all give false before signatures are compared.
        if (apk == null) {
            return false;
        }
        try {
            PackageManager packageManager = getPackageManager();
            // getPackageArchiveInfo reads the file without installing it and returns null for a
            // file it cannot parse as a package.
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(
                    apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = packageManager.getPackageInfo(
                    getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two arrays element by element and in order. A missing or
            // empty archive list is rejected first, because two empty arrays would otherwise count
            // as equal.
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException from the installed-package lookup counts as a failed check.
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Builds a failure report: type and status 2, device brand, numeric system version, the
     * looked-up ip, the user id, and the current versionCode as busCode.
     */
    private void downFailure(){
        JSONObject object = new JSONObject();
        try {
            String clientModel = MobileUtil.getBrand();
            String systemVersion = MobileUtil.getVersion();
            int versionnum = MobileUtil.getVersionNum(systemVersion);
            String customerMark = UerMsgUtils.getuseruuid(UpdateActivity.this);
            object.put("type", 2);
            object.put("clientModel",clientModel);
            // This sends the numeric form from getVersionNum, whereas the upgrade query sends the
            // raw version string.
            object.put("systemVersion",versionnum);
            object.put("ip",ip);
            object.put("status",2);
            object.put("info","手机下载失败");
            object.put("customerMark",customerMark);
            object.put("busCode",currentVersionCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If put throws, the object is sent with only the fields set before the error. The reply's
        // status is read from code, where any value other than 0 shows the check-failed toast.
        Xutls.postJson(Constant.base, object.toString(), new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                cancleDialog();
                try {
                    JSONObject root = new JSONObject(result);
                    int code = root.getInt("code");
                    if (code == 0) {

                    } else {
                        ToastUtils.ShowShort(UpdateActivity.this, "检查失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                cancleDialog();
            }
        });
    }

    /**
     * Calls IpAdress.getIpadress off the main thread and sends the result to handler with what set
     * to 10, the only code handler acts on.
     */
    class ThreadIp extends Thread{
        @Override
        public void run() {
            Message message = new Message();
            message.what = 10;
            message.obj = IpAdress.getIpadress();
            handler.sendMessage(message);
        }
    }
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Any other what value is ignored.
                case 10:
                    ip = (String) msg.obj;
                    JSONObject object = new JSONObject();
                    String clientModel = MobileUtil.getBrand();
                    String systemVersion = MobileUtil.getVersion();
                    try {
                        // The query names the operation and sends the device brand, the raw system
                        // version string, the ip, and the installed version code and name.
                        object.put("op","appUgrade");
                        object.put("tagEnd",3);
                        object.put("clientModel",clientModel);
                        object.put("systemVersion",systemVersion);
                        object.put("ip",ip);
                        object.put("currentVersion",currentVersionCode);
                        object.put("currentVersionName",currentVersionName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Xutls.postJson(Constant.base, object.toString(), new MyCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            cancleDialog();
                            try {
                                JSONObject root = new JSONObject(result);
                                // Here the status is read from error, not code. Any nonzero value
                                // leaves the button on its checking text and isUpdate false.
                                int code = root.getInt("error");
                                if (code == 0) {
                                    String data = root.getString("datas");
                                    JSONArray jsonArraydata = new JSONArray(data);
                                    // Only the first entry of datas is read. An empty array or a
                                    // missing key throws, and the catch shows the no-upgrade text.
                                    JSONObject jsonObjectdata = (JSONObject) jsonArraydata.get(0);
                                    newVersionName = jsonObjectdata.getString("version");
                                    downloadUrl = jsonObjectdata.getString("url");
                                    description = jsonObjectdata.getString("description");
                                    newVersionCode = jsonObjectdata.getInt("versionCode");
                                    // For example, an installed versionCode of 5 and a server
                                    // versionCode of 6 enable the upgrade. A server value of 5 or
                                    // lower does not.
                                    if (newVersionCode > currentVersionCode) {
                                        btn_update.setText("马上升级" + newVersionName);
                                        isUpdate = true;
                                    } else {
                                        btn_update.setText("暂无升级");
                                    }
                                }
                            } catch (Exception e) {
                                btn_update.setText("暂无升级");
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                            // A failed request shows the no-upgrade text, so the button never
                            // stays on its checking text.
                            btn_update.setText("暂无升级");
                            cancleDialog();
                        }
                    });
                    break;
            }
        }
    };
    /**
     * Parses a reply of another shape. Success is code 1, and data holds a single object whose
     * keys end in s. The same versionCode comparison then sets the button text and isUpdate.
     */
    CallBackResult callBackResult = new CallBackResult() {
        @Override
        public void getResult(String result) {
            cancleDialog();
            try {
                JSONObject root = new JSONObject(result);
                int code = root.getInt("code");
                if (code == 1) {
                    String data = root.getString("data");
                    JSONObject jsonObjectdata = new JSONObject(data);
                    newVersionName = jsonObjectdata.getString("versions");
                    downloadUrl = jsonObjectdata.getString("urls");
                    description = jsonObjectdata.getString("descriptions");
                    newVersionCode = jsonObjectdata.getInt("versionCodes");
                    if (newVersionCode > currentVersionCode) {
                        btn_update.setText("马上升级" + newVersionName);
                        isUpdate = true;
                    } else {
                        btn_update.setText("暂无升级");
                    }
                } else {
                    // A code other than 1 shows the check-failed toast and leaves isUpdate as it
                    // was.
                    ToastUtils.ShowShort(UpdateActivity.this, "检查失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    public void initdata() {

    }

}
