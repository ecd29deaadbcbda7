/*
 * Stand-in for the analytics SDK's game events (com.bytedance.applog): records each event in
 * AppLog.events.
 */
package com.bytedance.applog;

public class GameReportHelper {
    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.onEvent("register:" + method + ":" + isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        AppLog.onEvent("purchase:" + id + ":" + amount);
    }
}
