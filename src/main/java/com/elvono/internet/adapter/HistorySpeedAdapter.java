/*
 * Backs a ListView with PingBean items, showing each item's address in one TextView of the
 * history_speedlist_item row and reusing rows through a ViewHolder kept as the view's tag.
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

public class HistorySpeedAdapter extends BaseAdapter {
    private Context context;

    /**
     * Kept by reference, so changes the caller makes to this list appear once the list view is
     * refreshed.
     */
    private ArrayList<PingBean> listhistory;




    public  HistorySpeedAdapter(Context context,ArrayList<PingBean> listhistory){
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
        if(convertView==null){
            holder = new ViewHolder();
            // A row is inflated only when no recycled view is offered; with a null parent the row
            // root's own layout parameters are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.history_speedlist_item,null);
            holder.history_speedip = (TextView) convertView.findViewById(R.id.history_speedip);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Prefixing "" turns the value into a String, so a null address shows as the text null.
        holder.history_speedip.setText(""+listhistory.get(position).getIpAdress());


        return convertView;
    }
    static class ViewHolder{
        TextView history_speedip;

    }
}
