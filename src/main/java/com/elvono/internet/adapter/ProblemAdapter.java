/*
 * Feeds an expandable list with questions as group rows and answers as child rows, using two
 * parallel lists. The entry at index i of childlist holds the answers for the entry at index i of
 * grouplist, so the two lists must have the same length. Rows use the platform's single-text
 * layouts and are filled through their text1 view.
 */
package com.elvono.internet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 常见问题适配器: 组为问题,子项为回答
 */
public class ProblemAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> grouplist;
    private List<List<String>> childlist;

    public ProblemAdapter(Context context, List<String> grouplist, List<List<String>> childlist) {
        this.context = context;
        this.grouplist = grouplist;
        this.childlist = childlist;
    }

    @Override
    public int getGroupCount() {
        return grouplist.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes childlist has an entry for every group index; if childlist is shorter, this
        // throws IndexOutOfBoundsException.
        return childlist.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return grouplist.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childlist.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // This id is unique only within one group, which is allowed because hasStableIds returns
        // false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with parent but with attachToRoot set to false gives the row the parent's
            // layout params without adding it to the parent here.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        text.setText(grouplist.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        text.setText(childlist.get(groupPosition).get(childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer rows cannot be selected or clicked, while group rows still expand and collapse.
        return false;
    }
}
