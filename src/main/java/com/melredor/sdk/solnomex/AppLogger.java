package com.melredor.sdk.solnomex;

import android.util.Log;

import com.bytedance.applog.ILogger;

/**
 * Writes the analytics SDK's own log lines to the channel's log tag.
 */
final class AppLogger implements ILogger {
    final ManweiSDK sdk;

    AppLogger(ManweiSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void log(String msg, Throwable t) {
        Log.d(ManweiSDK.TAG, msg, t);
    }
}
