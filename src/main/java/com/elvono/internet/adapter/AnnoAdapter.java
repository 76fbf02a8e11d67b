/*
 * Reuses the notice list adapter unchanged for AnnoBean rows, so announcement items render and
 * open the same way notices do.
 */
package com.elvono.internet.adapter;

import android.content.Context;

import com.elvono.internet.bean.AnnoBean;

import java.util.ArrayList;

/**
 * 公告列表适配器,与通知列表相同
 */
public class AnnoAdapter extends NoticeAdapter<AnnoBean> {

    public AnnoAdapter(ArrayList<AnnoBean> list, Context context) {
        super(list, context);
    }
}
