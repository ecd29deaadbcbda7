/*
 * Builds the signed form posts the SDK sends to its server. Callers take a fresh header map from
 * getHeaderParams, add X-App-Sign from Sign over those params and headers, then pass both to
 * sendPost, which blocks on the caller's thread.
 */
package com.melredor.sdk.utils;

import android.os.Build;
import android.util.Log;

import com.melredor.sdk.MLSDK;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Form posts to the platform server and the X-App-Sign that it checks.
 */
public class MLHttpUtils {
    private static final String TAG = "MLHttpUtils";

    /**
     * MD5 (lowercase hex) of "k1=v1&k2=v2&...&" + appKey over the params and the X-App-* headers
     * except X-App-Sign, keys lower-cased and sorted, since header names reach the server
     * case-normalised.
     */
    public static String Sign(Map<String, String> params, Map<String, String> headers, String appKey) {
        // Keys that match after lower-casing keep one value, and headers go in after params, so a
        // header wins over a param of the same name.
        TreeMap<String, String> all = new TreeMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            all.put(e.getKey().toLowerCase(), e.getValue());
        }
        for (Map.Entry<String, String> e : headers.entrySet()) {
            String key = e.getKey().toLowerCase();
            if (key.startsWith("x-app-") && !key.equals("x-app-sign")) {
                all.put(key, e.getValue());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            // Example: params {userName=a} with only the headers X-App-OS=Android and X-App-Time=5
            // give "username=a&x-app-os=Android&x-app-time=5&" followed by the appKey; null values
            // sign as empty.
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue()).append('&');
        }
        sb.append(appKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes sign-extending, and %02x pads, so byte
                // 0x0a gives "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Posts params form-encoded with the given headers; returns the reply body, or null when the
     * request fails.
     */
    public static String sendPost(String url, Map<String, String> params, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            // The body is encoded before any connection opens; null values become empty, matching
            // how Sign treats them.
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each give up after 10 seconds, which lands in the catch and returns
            // null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // Caller headers are set after Content-Type, so a header with that name would replace
            // it.
            for (Map.Entry<String, String> e : headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Statuses of 400 and up still return their error body as text; only an exception
            // gives null, and a missing error stream gives an empty string.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while (in != null && (len = in.read(buffer)) != -1) {
                reply.write(buffer, 0, len);
            }
            return reply.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "sendPost " + url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The X-App headers every signed request carries.
     */
    public static Map<String, String> getHeaderParams() {
        MLSDK sdk = MLSDK.getInstance();
        Map<String, String> header = new HashMap<>();
        // A new map on each call, so a caller can add X-App-Sign without touching other requests;
        // X-App-Time holds epoch milliseconds taken at this call.
        header.put("X-App-DeviceId", sdk.getImei(sdk.getContext()));
        header.put("X-App-PackId", sdk.getCurrChannelBid());
        header.put("X-App-BId", sdk.getPackageName());
        header.put("X-App-OS", "Android");
        header.put("X-App-OSVersion", Build.VERSION.RELEASE);
        header.put("X-App-Time", Long.toString(System.currentTimeMillis()));
        return header;
    }
}
