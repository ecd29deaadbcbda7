/*
 * Starts the package update from the update dialog's confirm button. It passes the download url
 * given at construction to the SDK's update helper.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.util.Log;

final class UpdateClickListener implements DialogInterface.OnClickListener {
    final MLSDK sdk;
    private final String packageUrl;

    UpdateClickListener(MLSDK sdk, String packageurl) {
        this.sdk = sdk;
        this.packageUrl = packageurl;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Log.e(MLSDK.TAG, "setPositiveButton");
        this.sdk.updateHelper.GoUpdatePackage(this.packageUrl);
    }
}
