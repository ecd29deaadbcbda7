/*
 * Starts a MelreDorUser logout by handing a Runnable to MelreDorSDK.runOnMainThread.
 * IXLEREX.LogOut calls this with a listener that starts Login again.
 */
package com.ixlerex.tzchannellibrary.channelsdk;

import android.app.Activity;

import com.melredor.MelreDorSDK;
import com.melredor.MelreDorUser;
import com.ixlerex.tzchannellibrary.channelsdk.listener.ILogOutListener;

/**
 * 注销
 **/
public class SDKLogOut {
    public static void ucSdkLogout(final Activity context, final ILogOutListener listener) {
        MelreDorSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                MelreDorUser.getInstance().logout();
            }
        });
    }
}
