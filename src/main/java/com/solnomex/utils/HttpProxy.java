package com.solnomex.utils;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.Map;

/**
 * Account requests. sendPost keeps the reply for getResult, which the caller reads right after
 * on the same thread.
 */
public class HttpProxy {
    private static volatile String result;

    public static String getLoginUrl() {
        return MLSDK.getInstance().getMainURL() + "/user";
    }

    /** True when a reply came. */
    public static boolean sendPost(String url, Map<String, String> params, Map<String, String> headers) {
        result = MLHttpUtils.sendPost(url, params, headers);
        return result != null;
    }

    public static String getResult() {
        return result;
    }
}
