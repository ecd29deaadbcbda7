/*
 * Writes debug lines under the fixed log tag MLSDK.
 */
package com.melredor.sdk.log;

import android.util.Log;

public class LogUtil {
    public static void d(String msg) {
        Log.d("MLSDK", msg);
    }
}
