/*
 * Base class for fragments that declares the init and initdata hooks and owns one loading dialog.
 * Each call to showLading replaces the stored dialog, so cancleDialog dismisses only the latest
 * one. Calling cancleDialog before any showLading does nothing.
 */
package com.elvono.internet.base;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.elvono.internet.R;
import com.elvono.internet.dialog.LadingDialog;

public abstract class BaseFragment extends Fragment {
	private LadingDialog dialog;

	/**
	 * 初始化控件
	 */
	public abstract void init();

	/**
	 * 初始化数据
	 */
	public abstract void initdata();

	public void showLading(Context context, String msg) {
		dialog = new LadingDialog(context, R.style.progress_dialog, msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	public void cancleDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
