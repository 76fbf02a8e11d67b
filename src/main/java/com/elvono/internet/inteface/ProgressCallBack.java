/*
 * Adds no-op progress hooks on top of MyCallBack, so download callers can override only onLoading
 * or onStarted while every other callback stays empty.
 */
package com.elvono.internet.inteface;

import org.xutils.common.Callback;

/**
 * xUtils下载回调（带进度），调用处只重写需要的方法
 */
public class ProgressCallBack<T> extends MyCallBack<T> implements Callback.ProgressCallback<T> {

    @Override
    public void onWaiting() {

    }

    @Override
    public void onStarted() {

    }

    /**
     * total and current are byte counts.
     */
    @Override
    public void onLoading(long total, long current, boolean isDownloading) {

    }
}
