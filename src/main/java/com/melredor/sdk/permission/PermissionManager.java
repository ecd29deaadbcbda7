/*
 * A static slot holds one pending callback: requestBasePermission fills it before asking, and
 * onRequestPermissionsResult, which the activity must forward, empties it and answers.
 */
package com.melredor.sdk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The device-id permission (READ_PHONE_STATE): checks it, asks for it, and answers the callback
 * when the activity hands on the result.
 */
public class PermissionManager {
    static final int REQUEST_CODE = 1001;
    private static PermissionCallback callback;

    public static boolean checkBasePermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestBasePermission(Activity activity, PermissionCallback permissionCallback) {
        // A second request before the first answer replaces the earlier callback, which is then
        // never called.
        callback = permissionCallback;
        activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        // Cleared before answering, so a repeated result is dropped and a callback that asks again
        // keeps its new slot.
        PermissionCallback current = callback;
        callback = null;
        // Empty results, as from an interrupted request, count as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            current.permissionGranted();
        } else {
            current.permissionRefused();
        }
    }
}
