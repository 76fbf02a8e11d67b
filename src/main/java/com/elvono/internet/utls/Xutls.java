/*
 * Each helper fills a fresh xUtils RequestParams for a single request and starts it through
 * x.http(). It returns the Cancelable so the caller can stop the request, and passes the callback
 * on untouched.
 */
package com.elvono.internet.utls;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * xUtils 网络请求工具类。回调对象原样交给 x.http()，xUtils 按回调的泛型决定结果类型
 * （String 为文本，File 为下载到 savePath 的文件）。
 */
public class Xutls {

    /**
     * POST 提交 json 文本作为请求体
     */
    public static <T> Callback.Cancelable postJson(String url, String json, Callback.CommonCallback<T> callback) {
        RequestParams params = new RequestParams(url);
        // setAsJsonContent marks the body as JSON for the request's content type, and
        // setBodyContent then supplies the raw text as that body.
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        return x.http().post(params, callback);
    }

    /**
     * GET 下载文件到 savePath
     */
    public static <T> Callback.Cancelable downFileGet(String url, String savePath, Callback.CommonCallback<T> callback) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(savePath);
        return x.http().get(params, callback);
    }

    /**
     * POST 下载文件到 savePath
     */
    public static <T> Callback.Cancelable downFilePost(String url, String savePath, Callback.CommonCallback<T> callback) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(savePath);
        return x.http().post(params, callback);
    }
}
