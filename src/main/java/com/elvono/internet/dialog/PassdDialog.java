/*
 * Dialog that asks for the password of a named Wi-Fi network and then joins it. The four-argument
 * constructor supplies the network name and both Wi-Fi helpers. On confirm, the trimmed password
 * goes to WifiAdminUtils.CreateWifiInfo as a WPA configuration, which is added through WifiManager
 * and then enabled. Cancel just closes the dialog.
 */
package com.elvono.internet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.utls.WifiAdminUtils;

public class PassdDialog extends Dialog {
    private Context context;
    private WifiAdminUtils wifiAdminUtils;
    private WifiManager wifiManager;
    private String msg;
    /**
     * onCreate and the confirm click need msg, wifiAdminUtils and wifiManager, and only this
     * constructor sets them.
     */
    public PassdDialog(Context context, String msg, WifiAdminUtils wifiAdminUtils, WifiManager wifiManager) {
        super(context);
        this.context=context;
        this.msg=msg;
        this.wifiAdminUtils=wifiAdminUtils;
        this.wifiManager=wifiManager;
    }

    public PassdDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PassdDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.passd_dialog);
        TextView wifi_name=(TextView)findViewById(R.id.wifi_name);
        final EditText wifi_passd=(EditText)findViewById(R.id.wifi_passd);
        Button wifi_onclick=(Button)findViewById(R.id.wifi_onclick);
        Button wifi_cacle=(Button)findViewById(R.id.wifi_cacle);
        wifi_name.setText("WiFi名称:"+msg);
        wifi_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passd=wifi_passd.getText().toString().trim();
                // The password is trimmed but not otherwise checked, so an empty value is passed
                // on as is. The cipher type is fixed to WPA here.
                WifiConfiguration netWorkConfig = wifiAdminUtils.CreateWifiInfo(msg, passd, WifiAdminUtils.WifiCipherType.WIFICIPHER_WPA);
                // addNetwork returns the id the framework gave the new configuration.
                // enableNetwork with true also disables the other saved networks, so the device
                // tries this one.
                int netId = wifiManager.addNetwork(netWorkConfig);
                wifiManager.enableNetwork(netId, true);
                dismiss();
            }
        });
        wifi_cacle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
