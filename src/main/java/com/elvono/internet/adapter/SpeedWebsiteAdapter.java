/*
 * Builds website speed rows with the parent ping adapter, then overwrites the third column with
 * the site's IP address.
 */
package com.elvono.internet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.bean.PingBean;

import java.util.ArrayList;

/**
 * 网站测速列表适配器: 名称、延迟、IP地址（PingTwoAdapter 的行，第三列换成 IP 地址）
 */
public class SpeedWebsiteAdapter extends PingTwoAdapter {

    public SpeedWebsiteAdapter(Context context, ArrayList<PingBean> listPing) {
        super(context, listPing);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent builds and binds the row; the row must contain R.id.ping_result, or setText
        // below throws.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(R.id.ping_result)).setText(((PingBean) getItem(position)).getIpAdress());
        return row;
    }
}
