/*
 * Turns a string array into spinner entries, using the platform's simple layout for the closed
 * spinner and its dropdown layout for the open list.
 */
package com.elvono.internet.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner的文字适配器
 */
public class TestArrayAdapter extends ArrayAdapter<String> {

    public TestArrayAdapter(Context context, String[] objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
