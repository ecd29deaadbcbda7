/*
 * Every hook is empty, so a subclass overrides only the ones it needs; MLSDK calls them once it is
 * registered through setActivityCallback.
 */
package com.melredor.sdk;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * The game activity's lifecycle as the channel sees it; every callback does nothing by default.
 */
public class MLActivityCallbackAdapter {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * MLSDK has no forwarding method for the back press, so this hook is not reached through it.
     */
    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
