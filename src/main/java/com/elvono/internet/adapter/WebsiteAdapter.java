/*
 * Shows the stored websites as rows with a name, a checkbox and a per-row background colour, and
 * keeps the checkboxes a single choice. A checkbox click clears the checked flag on every
 * WebsiteBean in the shared list, sets it on the tapped row when its box is now ticked, and
 * redraws. The activity then reads these flags to pick the site to ping.
 */
package com.elvono.internet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.bean.WebsiteBean;

import java.util.ArrayList;

import org.xutils.DbManager;

public class WebsiteAdapter extends BaseAdapter {
    private Context context;
    /**
     * The same list object the activity holds, so flags changed here are what its start button
     * reads.
     */
    private ArrayList<WebsiteBean> websiteBeen;
    private DbManager db;


    public WebsiteAdapter(Context context,ArrayList<WebsiteBean> websiteBeen,DbManager db){
        this.context = context;
        this.websiteBeen = websiteBeen;
        this.db = db;
    }

    @Override
    public int getCount() {
        return websiteBeen.size();
    }

    @Override
    public Object getItem(int position) {
        return websiteBeen.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.website_list_item,null);
            holder.websiteName = (TextView) convertView.findViewById(R.id.item_websiteName);
            holder.isChecked = (CheckBox) convertView.findViewById(R.id.ischeck_website);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

             WebsiteBean websiteBean = websiteBeen.get(position);
             // The colour id saved with the row is applied as a background resource, chosen by
             // addWebSite from the row count at save time.
             convertView.setBackgroundResource(websiteBean.getColorid());
             holder.websiteName.setText(websiteBean.getWebsiteName());
             if(websiteBean.isChecked()){
                 holder.isChecked.setChecked(true);
             }else{
                 holder.isChecked.setChecked(false);
             }
        // single selection: clear every item, then apply this box's state
        holder.isChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = holder.isChecked.isChecked();
                for (WebsiteBean websiteBean:websiteBeen){
                    websiteBean.setChecked(false);
                }
                if(isChecked){
                    websiteBeen.get(position).setChecked(true);


                }else{
                    websiteBeen.get(position).setChecked(false);
                }

                // Redrawing every visible row makes the other boxes show their cleared flags.
                notifyDataSetChanged();
            }
        });


        return convertView;
    }
    class  ViewHolder{
         TextView websiteName;
        CheckBox isChecked;
    }
}
