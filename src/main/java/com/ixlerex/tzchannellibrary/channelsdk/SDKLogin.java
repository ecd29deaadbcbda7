/*
 * Starts a MelreDorUser login by handing a Runnable to MelreDorSDK.runOnMainThread. IXLEREX
 * reports the outcome to its ISDKListener from onAuthResult in the listener it registers with
 * MelreDorSDK.
 */
package com.ixlerex.tzchannellibrary.channelsdk;

import android.app.Activity;

import com.melredor.MelreDorSDK;
import com.melredor.MelreDorUser;
import com.ixlerex.tzchannellibrary.channelsdk.listener.ILoginListener;

/**
 * 登录
 **/
public class SDKLogin {
    public static void ucSdkLogin(final Activity context, final ILoginListener listener) {
        MelreDorSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                MelreDorUser.getInstance().login();
            }
        });

    }

}
