/*
 * Backs a list of notice-like items, where each row shows the item's name and creation time.
 * Tapping a row opens WebActivity with the item's name as the title and its url as the page. The
 * type parameter lets NoticeBean subclasses reuse the same rows. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.elvono.internet.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvono.internet.R;
import com.elvono.internet.activity.WebActivity;
import com.elvono.internet.bean.NoticeBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 通知列表适配器,点击打开WebActivity（公告列表AnnoAdapter同样用它）
 */
public class NoticeAdapter<T extends NoticeBean> extends BaseAdapter {
    private ArrayList<T> list;
    private Context context;

    public NoticeAdapter(ArrayList<T> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * 只替换引用,调用者还要notifyDataSetChanged()
     */
    public void setDatas(ArrayList<T> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list makes this throw; an empty one gives zero rows.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its two TextViews are looked up once; recycled rows get them
        // back from the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.notice_item, null);
            holder.name = (TextView) view.findViewById(R.id.notice_name);
            holder.time = (TextView) view.findViewById(R.id.notice_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final NoticeBean noticeBean = list.get(position);
        holder.name.setText(noticeBean.getName());
        // cretaeDate is read as epoch milliseconds and formatted in the device's default time
        // zone.
        String createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(noticeBean.getCretaeDate()));
        holder.time.setText(createDate);
        // The listener is set again on every bind, so a recycled row opens the item now at this
        // position and not the one it first showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("web_title", noticeBean.getName());
                intent.putExtra("url", noticeBean.getUrl());
                context.startActivity(intent);
            }
        });
        return view;
    }

    static class ViewHolder {
        TextView name;
        TextView time;
    }
}
