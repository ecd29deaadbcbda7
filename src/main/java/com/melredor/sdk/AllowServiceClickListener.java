/*
 * Handles the positive button of the service consent dialog. It stores isAllowService as true in
 * the AccountVists preferences and then starts SDK init.
 */
package com.melredor.sdk;

import android.content.Context;
import android.content.DialogInterface;

final class AllowServiceClickListener implements DialogInterface.OnClickListener {
    final MLSDK sdk;

    AllowServiceClickListener(MLSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
            // The preferences may not be loaded yet when the dialog is answered, so they are
            // opened here before the write.
            if (this.sdk.sharedPreferences == null) {
                this.sdk.sharedPreferences = this.sdk.context.getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
            }
            this.sdk.sharedPreferences.edit().putBoolean("isAllowService", true).commit();
            this.sdk.init(MLSDK.getInstance().getContext());
        } catch (Exception e) {
            // Init still runs if the dismiss or the write throws, so a storage error does not stop
            // startup.
            this.sdk.init(MLSDK.getInstance().getContext());
        }
    }
}
