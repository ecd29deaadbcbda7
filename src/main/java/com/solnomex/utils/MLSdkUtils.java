package com.solnomex.utils;

import android.os.SystemClock;

import java.util.regex.Pattern;

public class MLSdkUtils {
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    // Far enough back that the first call is never a fast click.
    private static long lastClickTime = -1000;

    /** A Chinese mobile number (11 digits starting with 1) or an e-mail address. */
    public static boolean isMobileOrEmail(String str) {
        return str != null && (MOBILE.matcher(str).matches() || EMAIL.matcher(str).matches());
    }

    /** True when the previous call was less than 1000 ms ago. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < 1000;
        lastClickTime = now;
        return fast;
    }
}
