/*
 * Static shortcut to the Application held by the MLSDK singleton.
 */
package com.melredor.sdk.ball.utils;

import android.app.Application;

import com.melredor.sdk.MLSDK;

public class GetApplication {
    public static Application get() {
        return MLSDK.getInstance().getApplication();
    }
}
