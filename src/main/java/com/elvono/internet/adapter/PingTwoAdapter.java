/*
 * Feeds a ListView with PingBean items through the list_pingtest2_time row, showing URL, delay and
 * a result field per item; the three TextViews are found once per inflated row and reused from the
 * ViewHolder tag.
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

public class PingTwoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PingBean> listPing;

    public PingTwoAdapter(Context context, ArrayList<PingBean> listPing) {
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
            // A new row is inflated only when the list view offers no recycled one.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_pingtest2_time, null);
            holder.url = (TextView) convertView.findViewById(R.id.ping_url);
            holder.delay = (TextView) convertView.findViewById(R.id.ping_delay);
            holder.ping_result = (TextView) convertView.findViewById(R.id.ping_result);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PingBean pingbean = listPing.get(position);
        holder.url.setText(pingbean.getPingUrl());
        holder.delay.setText(pingbean.getPingDelay());
        // The result view is filled from the item's down-time getter, the same value PingAdapter
        // puts in its down-time column.
        holder.ping_result.setText(pingbean.getPingDownTime());

        return convertView;
    }

    /**
     * Static, so cached holders hold no reference to the adapter.
     */
    static class ViewHolder {
        TextView url;
        TextView delay;
        TextView ping_result;

    }

}
