package com.elvono.internet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.bean.PingBean;

import java.util.ArrayList;

/**
 * 网站测速列表适配器: 名称、延迟、IP地址
 */
public class SpeedWebsiteAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PingBean> listPing;

    public SpeedWebsiteAdapter(Context context, ArrayList<PingBean> listPing) {
        this.context = context;
        this.listPing = listPing;
    }

    @Override
    public int getCount() {
        return listPing.size();
    }

    @Override
    public Object getItem(int position) {
        return listPing.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_pingtest2_time, null);
            holder.url = (TextView) convertView.findViewById(R.id.ping_url);
            holder.delay = (TextView) convertView.findViewById(R.id.ping_delay);
            holder.ip = (TextView) convertView.findViewById(R.id.ping_result);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PingBean pingbean = listPing.get(position);
        holder.url.setText(pingbean.getPingUrl());
        holder.delay.setText(pingbean.getPingDelay());
        holder.ip.setText(pingbean.getIpAdress());
        return convertView;
    }

    static class ViewHolder {
        TextView url;
        TextView delay;
        TextView ip;
    }
}
