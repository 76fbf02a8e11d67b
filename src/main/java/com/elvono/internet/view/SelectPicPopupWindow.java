/*
 * Builds a full-width popup from select_pic_popup and wires all three buttons to one listener
 * supplied by the caller. That listener receives the tapped button as its View argument.
 */
package com.elvono.internet.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvono.internet.R;

/**
 * 选择头像的弹窗：拍照、从相册选择、取消。三个按钮都交给传入的监听器，由它关闭弹窗
 */
public class SelectPicPopupWindow extends PopupWindow {

    private Button btn_take_photo, btn_pick_photo, btn_cancel;
    private View mMenuView;

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        // Inflated without a parent, so the layout root's own params are dropped; width and height
        // come from the setWidth and setHeight calls below.
        mMenuView = LayoutInflater.from(context).inflate(R.layout.select_pic_popup, null);
        btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_take_photo);
        btn_pick_photo = (Button) mMenuView.findViewById(R.id.btn_pick_photo);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        btn_take_photo.setOnClickListener(itemsOnClick);
        btn_pick_photo.setOnClickListener(itemsOnClick);
        btn_cancel.setOnClickListener(itemsOnClick);
        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 可获得焦点，点击弹窗外部关闭
        setFocusable(true);
        // A background must be set, here fully transparent, so the focusable popup reacts to
        // outside touches and Back on older platform versions.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
