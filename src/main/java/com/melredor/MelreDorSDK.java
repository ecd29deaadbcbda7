/*
 * A lazily created singleton facade that forwards each call to the MLSDK singleton and adds no
 * logic of its own. The game calls init with its activity, sets the listener, and forwards its
 * activity's lifecycle events here; MLSDK passes those to the channel's activity callback when one
 * is set and drops them otherwise.
 */
package com.melredor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MelreDorListener;

/**
 * The game's entry to the SDK core: init, the activity lifecycle and the listener.
 */
public class MelreDorSDK {
    private static MelreDorSDK instance;

    public static MelreDorSDK getInstance() {
        if (instance == null) {
            instance = new MelreDorSDK();
        }
        return instance;
    }

    /**
     * init can stop at a consent or permission dialog and carry on later, so its outcome reaches
     * the game through the listener, not as a return value.
     */
    public void init(Activity activity) {
        MLSDK.getInstance().init(activity);
    }

    public void setSDKListener(MelreDorListener listener) {
        MLSDK.getInstance().setSDKListener(listener);
    }

    public void runOnMainThread(Runnable runnable) {
        MLSDK.getInstance().runOnMainThread(runnable);
    }

    public int getCurrChannel() {
        return MLSDK.getInstance().getCurrChannel();
    }

    public String getCurrChannelBid() {
        return MLSDK.getInstance().getCurrChannelBid();
    }

    public String getImei(Context context) {
        return MLSDK.getInstance().getImei(context);
    }

    public void onCreate() {
        MLSDK.getInstance().onCreate();
    }

    public void onStart() {
        MLSDK.getInstance().onStart();
    }

    public void onResume() {
        MLSDK.getInstance().onResume();
    }

    public void onPause() {
        MLSDK.getInstance().onPause();
    }

    public void onStop() {
        MLSDK.getInstance().onStop();
    }

    public void onRestart() {
        MLSDK.getInstance().onRestart();
    }

    public void onDestroy() {
        MLSDK.getInstance().onDestroy();
    }

    public void onNewIntent(Intent intent) {
        MLSDK.getInstance().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MLSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        MLSDK.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * MLSDK hands the grant results to PermissionManager before the channel callback, so this
     * forwarding is what carries a permission answer back to it.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MLSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
