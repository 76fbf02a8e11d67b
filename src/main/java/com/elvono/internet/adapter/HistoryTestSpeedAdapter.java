/*
 * Backs a ListView with PingBean items using the same history_speedlist_item row, caching four
 * TextViews per row in a ViewHolder kept as the view's tag. Every one of the four fields is filled
 * from the item's getIpAdress() value.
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

public class HistoryTestSpeedAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PingBean> listhistory;


    public  HistoryTestSpeedAdapter(Context context,ArrayList<PingBean> listhistory){
        this.context = context;
        this.listhistory = listhistory;

    }

    @Override
    public int getCount() {
        return listhistory.size();
    }

    @Override
    public Object getItem(int position) {
        return listhistory.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        // On a row's first use the four views are looked up once and stored; a recycled row gets
        // them back through getTag().
        if(convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.history_speedlist_item,null);
            holder.history_time = (TextView) convertView.findViewById(R.id.history_time);
            holder.history_up = (TextView) convertView.findViewById(R.id.history_up);
            holder.history_down = (TextView) convertView.findViewById(R.id.history_down);
            holder.history_wifitype = (TextView) convertView.findViewById(R.id.history_wifitype);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Concatenating with "" hands setText a String, so a null address shows as the text null.
        holder.history_time.setText(""+listhistory.get(position).getIpAdress());
        holder.history_up.setText(""+listhistory.get(position).getIpAdress());
        holder.history_down.setText(""+listhistory.get(position).getIpAdress());
        holder.history_wifitype.setText(""+listhistory.get(position).getIpAdress());

        return convertView;
    }
    /**
     * Static, so holders keep no reference to the adapter or its list.
     */
    static class ViewHolder{
        TextView history_time;
        TextView history_up;
        TextView history_down;
        TextView history_wifitype;

    }
}
