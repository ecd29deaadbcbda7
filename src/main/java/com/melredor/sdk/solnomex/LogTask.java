/*
 * AsyncTask that posts one event map to /log/event off the main thread; its static postSigned
 * signs and posts for this task and for HttpReportTask.
 */
package com.melredor.sdk.solnomex;

import android.content.Context;
import android.os.AsyncTask;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.Map;

/**
 * Posts one analytics event map to the server's event log.
 */
class LogTask extends AsyncTask<String, Void, String> {
    private final Context context;
    private final Map event;

    LogTask(Context context, Map event) {
        this.context = context;
        this.event = event;
    }

    @Override
    protected String doInBackground(String... strings) {
        return postSigned("/log/event", event);
    }

    static String postSigned(String path, Map params) {
        // The sign is made over the same maps that are sent and is added last, so it covers every
        // X-App header already set; Sign skips X-App-Sign itself.
        Map<String, String> header = MLHttpUtils.getHeaderParams();
        header.put("X-App-Sign", MLHttpUtils.Sign(params, header, MLSDK.getInstance().getAppKey()));
        return MLHttpUtils.sendPost(MLSDK.getInstance().getMainURL() + path, params, header);
    }
}
