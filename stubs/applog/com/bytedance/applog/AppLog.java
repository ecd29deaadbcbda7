/*
 * Stand-in for the ad-attribution analytics SDK (com.bytedance.applog), which no registry here
 * serves: the members the channel calls, keeping what it is told in memory instead of sending it.
 */
package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    public static InitConfig config;
    public static String userUniqueID;
    public static boolean resumed;
    public static IOaidObserver oaidObserver;
    public static final List<String> events = new ArrayList<>();

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    public static void onResume(Context context) {
        resumed = true;
    }

    public static void onPause(Context context) {
        resumed = false;
    }

    public static void setOaidObserver(IOaidObserver observer) {
        oaidObserver = observer;
    }

    public static void setUserUniqueID(String id) {
        userUniqueID = id;
    }

    static void onEvent(String event) {
        events.add(event);
    }
}
