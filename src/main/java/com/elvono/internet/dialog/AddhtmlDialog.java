/*
 * Dialog that takes a website from the user, checks that it answers a ping, and saves it to the
 * local database. The button starts a PingHtml thread, which pings the text off the main thread
 * and posts a what-10 message to handler. That message has arg2 set to 1 when the reported loss is
 * anything but 100, and 0 otherwise. The handler closes the progress dialog and either calls
 * addWebSite or shows a failure toast. A successful save cancels this dialog and calls
 * SaveHtmlCallback.Refresh so the owner can reload its data.
 */
package com.elvono.internet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elvono.internet.R;
import com.elvono.internet.app.App;
import com.elvono.internet.bean.WebsiteBean;
import com.elvono.internet.utls.PingUtils;
import com.elvono.internet.utls.ToastUtils;

import java.util.Map;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class AddhtmlDialog extends Dialog {
    private Context context;
    private ImageView colse;
    private EditText html_name;
    private Button btn_onclick;
    LadingDialog dialog;
    DbManager db;
    private SaveHtmlCallback saveHtmlCallback;

    /**
     * Only this constructor sets context and the callback, and onCreate, the handler and
     * addWebSite all use them.
     */
    public AddhtmlDialog(Context context, SaveHtmlCallback saveHtmlCallback) {
        super(context);
        this.context = context;
        this.saveHtmlCallback=saveHtmlCallback;
    }

    public AddhtmlDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.addhtml);
        // db is set only here, so addWebSite depends on onCreate having run first.
        db= x.getDb(((App)context.getApplicationContext()).getDaoConfig());
        colse=(ImageView)findViewById(R.id.colse);
        html_name=(EditText)findViewById(R.id.html_name);
        btn_onclick=(Button)findViewById(R.id.btn_onclick);
        colse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddhtmlDialog.this.cancel();
            }
        });
        btn_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so input of only spaces counts as empty and shows the toast
                // instead of starting a ping.
                String htmlname=html_name.getText().toString().trim();
                if(htmlname.equals("")||htmlname==null){
                    ToastUtils.ShowShort(context,"添加的网址不能为空");
                }else{
                    // The progress dialog is kept in a field so the handler can dismiss it once
                    // the ping thread reports back. Touching outside it does not close it.
                    dialog=new LadingDialog(context,R.style.progress_dialog,"正在检查网址是否正确");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    PingHtml pingHtml=new PingHtml(htmlname);
                    pingHtml.start();
                }
            }
        });
    }
    /**
     * Built with the no-argument Handler constructor, so handleMessage runs on the Looper of the
     * thread that created the dialog. This lets it close dialogs and show toasts after the ping
     * thread finishes.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 10:
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    String htmlname=(String)msg.obj;
                    // arg2 carries the verdict set in PingHtml.run, and the site text travels in
                    // obj.
                    if(msg.arg2==1){
                        addWebSite(htmlname);
                    }else{
                        ToastUtils.ShowShort(context,"请检查网络或者网址是否正常，添加失败");
                    }
                    break;
            }
        }
    };

    private void addWebSite(String websiteName) {
        try {
            WebsiteBean websiteBean=new WebsiteBean();
            websiteBean.setWebsiteName(websiteName);
            websiteBean.setChecked(false);
            websiteBean.setIp_adress(websiteName);
            // Name and address both hold the entered text, and isChecked starts false. If save
            // throws, the dialog stays open and the callback is not called.
            db.save(websiteBean);
            cancel();
            saveHtmlCallback.Refresh();
        } catch (DbException e) {
            e.printStackTrace();
            ToastUtils.ShowShort(context,"添加失败");
        }
    }

    /**
     * Runs the ping on its own thread and hands the outcome to handler as a what-10 message.
     */
    class PingHtml extends Thread{
        String htmlname;
        public PingHtml(String htmlname){
            this.htmlname=htmlname;
        }
        @Override
        public void run() {
            super.run();
            Map<String,String> map= PingUtils.ping(htmlname,3,100,"",2);
            Log.d("----",map.get("loss")+"---"+map.get("delay"));
            String loss=map.get("loss");
            Message msg=new Message();
            msg.what=10;
            msg.obj=htmlname;
            // A missing loss value is treated as 100, which counts as a failed check. Example:
            // loss "0" gives arg2 = 1 and the site is saved, while loss "100" or no loss gives
            // arg2 = 0 and the failure toast.
            if(loss==null){
                loss="100";
            }
            if(Integer.parseInt(loss)!=100){
                msg.arg2=1;
            }else{
                msg.arg2=0;
            }
            handler.sendMessage(msg);
        }
    }
/**
 * Implemented by the owner to reload its data after a site has been saved.
 */
public interface SaveHtmlCallback{
    void Refresh();
}

    public SaveHtmlCallback getSaveHtmlCallback() {
        return saveHtmlCallback;
    }

    public void setSaveHtmlCallback(SaveHtmlCallback saveHtmlCallback) {
        this.saveHtmlCallback = saveHtmlCallback;
    }
}
