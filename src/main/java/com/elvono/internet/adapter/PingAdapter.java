/*
 * Feeds a ListView with PingBean items, one list_pingtest_time row each, showing the URL, delay,
 * packet loss, response time and down time of the item at that position. Rows are recycled: the
 * five TextViews are found once when a row is inflated and kept in a ViewHolder set as the view's
 * tag.
 */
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

public class PingAdapter extends BaseAdapter {
    private Context context;
    /**
     * Read on every getCount and getView call, so edits the caller makes appear after the list
     * view is refreshed.
     */
    private ArrayList<PingBean> listPing;


    public PingAdapter(Context context,ArrayList<PingBean> listPing){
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
        // The id is just the position, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;

        if(convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_pingtest_time,null);
            holder.url = (TextView) convertView.findViewById(R.id.ping_url);
            holder.delay = (TextView) convertView.findViewById(R.id.ping_delay);
            holder.packet_loss = (TextView) convertView.findViewById(R.id.ping_packetloss);
            holder.response_time = (TextView) convertView.findViewById(R.id.ping_responsetime);
            holder.down_time = (TextView) convertView.findViewById(R.id.ping_downtime);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is written on each bind, so a recycled row never keeps text from the item it
        // showed before.
        PingBean pingbean = listPing.get(position);
        holder.url.setText(pingbean.getPingUrl());
        holder.delay.setText(pingbean.getPingDelay());
        holder.packet_loss.setText(pingbean.getPingPacketLoss());
        holder.response_time.setText(pingbean.getPingResponeTime());
        holder.down_time.setText(pingbean.getPingDownTime());

        return convertView;
    }
    static class ViewHolder{
         TextView url;
        TextView delay;
        TextView packet_loss;
        TextView response_time;
        TextView down_time;

    }
}
