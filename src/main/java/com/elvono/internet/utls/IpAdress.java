/*
 * Builds a two-field JSON body, posts it synchronously to Constant.intranetIp, and reads outIp
 * from the reply when the reply's error field is 0.
 */
package com.elvono.internet.utls;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 获取公网ip：向服务器发 getFaultCount，回复中的 outIp 即服务器看到的本机外网地址。
 * 同步请求，只能在子线程调用；失败返回 ""。
 */
public class IpAdress {
    public static String getIpadress() {
        // Network errors, unparsable replies and missing fields all land in the catch; a non-zero
        // error skips the return; in both cases the method returns "" below.
        try {
            JSONObject object = new JSONObject();
            object.put("op", "getFaultCount");
            object.put("tagEnd", 3);
            RequestParams params = new RequestParams(Constant.intranetIp);
            params.setAsJsonContent(true);
            params.setBodyContent(object.toString());
            String result = x.http().postSync(params, String.class);
            JSONObject root = new JSONObject(result);
            if (root.getInt("error") == 0) {
                return root.getString("outIp");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}
