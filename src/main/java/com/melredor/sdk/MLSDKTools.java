/*
 * Three static lookups, each returning a string: the wlan0 hardware address, the Android ID and a
 * coarse network kind.
 */
package com.melredor.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.net.NetworkInterface;

/**
 * Device facts sent with the init request.
 */
class MLSDKTools {
    /**
     * The wlan0 hardware address, or "" where the device does not give it.
     */
    static String getMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two upper-case hex digits, joined by colons: bytes 0x0A and -1
                // give "0A:FF".
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static String GetNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Any connected type other than Wi-Fi, Ethernet included, reports MOBILE; no manager, no
        // active network or no connection reports NONE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }
}
