/*
 * Serves WebView resource requests from local copies when a request matches a known resource.
 * shouldInterceptRequest hashes the URL path with CertifiUtils.md5 and uses the first 10
 * characters as a key into the shared ImgValues.resMap. The URL's query must equal that ResInfo's
 * pathHash. The body then comes from the APK assets or from the directory given by getDownPath; a
 * downloaded file must also pass an MD5 check against the query. Returning null lets the WebView
 * load the request normally. Failed checks set pathHash to "-1" and mostly drop the entry.
 */
package com.ralvenor.tzlibrary.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.ralvenor.tzlibrary.utils.db.util.ResInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

public class WebViewUtils {
    /**
     * Every response is labeled as JavaScript in UTF-8, whatever the file type.
     */
    private String mimeType = "application/x-javascript";
    private String encoding = "utf-8";

    public static String getDownPath(Context activity) {
        // Derives the files directory by replacing "cache" in the external cache path, e.g.
        // .../Android/data/pkg/cache becomes .../Android/data/pkg/files. Every occurrence of
        // "cache" is replaced.
        return activity.getExternalCacheDir().getPath().replace("cache", "files");
    }

    /**
     * Returns the file's MD5 as lowercase hex, or null if it is not a regular file or reading
     * fails. Always 32 characters: leading zeros are kept, so the hash prefix in a query matches.
     */
    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
        // Signum 1 treats the digest bytes as unsigned, so a first byte of 0x80 or more does not
        // produce a negative number.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }

    public static WebViewUtils getInstance() {
        // Each call returns a new object, so synchronized on shouldInterceptRequest only
        // serializes calls made on the same instance.
        return new WebViewUtils();
    }

    public synchronized WebResourceResponse shouldInterceptRequest(Context context, Uri url) {
        // The URL must split into exactly two pieces around '?'. With no '?', several of them, or
        // an empty query as in "/a.js?" (which splits into one piece), the request passes through.
        String[] tempArrays = url.toString().split("\\?");
        if (tempArrays.length != 2) {
            return null;
        }
        String path = url.getPath();//  /js/zip/android/vendor.2cd56429b0f8d9feafee.bundle.js
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String md5Key = CertifiUtils.md5(path);
        if (TextUtils.isEmpty(md5Key)) {
            return null;
        }
        if (md5Key.length() < 10) {
            return null;
        }
        // 获取短key
        String key = md5Key.substring(0, 10);
        if (ImgValues.resMap == null) {
            return null;
        }
        ResInfo resInfo = ImgValues.resMap.get(key);
        if (resInfo == null) {
            return null;
        }
        if (TextUtils.isEmpty(resInfo.resPath)) {
            return null;
        }
        if (TextUtils.isEmpty(resInfo.pathHash)) {
            return null;
        }
        if (path.startsWith("http") || path.startsWith("https")) {
            return null;
        }

        // Dropping the leading slash turns /js/app.js into js/app.js, the relative form used both
        // for assets and under the download directory.
        String localPath = path.substring(1);
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        String queryHash = tempArrays[1];//  864be85307fb085401bb42a2ae4e7404113861f0

        // The whole query string must equal pathHash, so any extra query parameter makes the
        // request pass through.
        if (!queryHash.equals(resInfo.pathHash)) {
            return null;
        }
        HashMap<String, String> headMap = new HashMap<>();
        headMap.put("Access-Control-Allow-Origin", "*");
        headMap.put("Access-Control-Allow-Headers", "Content-Type");

        // resPath is matched by substring and assets is tested first, so a path containing both
        // words is served from assets.
        if (resInfo.resPath.contains("assets")) {
            try {
                return new WebResourceResponse(mimeType, encoding, 200, "ok", headMap,
                        context.getAssets().open(localPath));
            } catch (IOException e) {
                // A missing asset marks the entry and removes it, so the next request for the same
                // path stops at the resMap lookup.
                resInfo.pathHash = "-1";
                ImgValues.resMap.remove(key);
                return null;
            }
        } else if (resInfo.resPath.contains("sdCard")) {
            if (TextUtils.isEmpty(resInfo.resUrl)) {
                resInfo.pathHash = "-1";
                ImgValues.resMap.remove(key);
                return null;
            }

            // resUrl must be the same path with its slash, e.g. /js/app.js for local path
            // js/app.js.
            if (!resInfo.resUrl.equals("/"+localPath)) {
                resInfo.pathHash = "-1";
                ImgValues.resMap.remove(key);
                return null;
            }
            try {
                String downDir = getDownPath(context);
                File file = new File(downDir + "/" + localPath);
                String md5Local = getFileMD5(file);
                if (TextUtils.isEmpty(md5Local)) {
                    resInfo.pathHash = "-1";
                    ImgValues.resMap.remove(key);
                    return null;
                }

                // The query only has to be a prefix of the 32-character MD5, e.g. query ab12cd34
                // accepts any file whose MD5 starts with those digits.
                if (!md5Local.startsWith(queryHash)) {
                    resInfo.pathHash = "-1";
                    ImgValues.resMap.remove(key);
                    return null;
                }
                return new WebResourceResponse(mimeType, encoding, 200, "ok", headMap, new FileInputStream(file));
            } catch (IOException e) {
                // Unlike the other failures, this one keeps the entry in resMap; only pathHash
                // changes, so later requests fail the query check instead.
                resInfo.pathHash = "-1";
                return null;
            }
        }
        // A resPath that names neither location lets the request load normally.
        return null;
    }
}
