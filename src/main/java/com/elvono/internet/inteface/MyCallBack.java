package com.elvono.internet.inteface;

import org.xutils.common.Callback;

/**
 * xUtils请求回调，调用处只重写需要的方法
 * Stays generic: xUtils reads T from the caller's subclass to pick how the reply is loaded.
 */
public class MyCallBack<T> implements Callback.CommonCallback<T> {

    @Override
    public void onSuccess(T result) {

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onCancelled(CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }
}
