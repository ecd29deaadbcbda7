/*
 * Lazily created singleton whose logout clears the analytics user id in AppLog, and does so only
 * while ManweiSDK.isContainTouTiao is set.
 */
package com.melredor.sdk.plugin;

import com.bytedance.applog.AppLog;
import com.melredor.sdk.solnomex.ManweiSDK;

public class MLAnalytics {
    private static MLAnalytics instance;

    public static MLAnalytics getInstance() {
        if (instance == null) {
            instance = new MLAnalytics();
        }
        return instance;
    }

    /**
     * The logged-out player is no longer the analytics user.
     */
    public void logout() {
        if (ManweiSDK.isContainTouTiao) {
            AppLog.setUserUniqueID(null);
        }
    }
}
