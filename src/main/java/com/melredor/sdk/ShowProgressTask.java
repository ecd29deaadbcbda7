/*
 * Runnable that shows a blocking "verifying login" dialog on the SDK's activity while
 * TokenVerifyTask checks the token, and keeps the dialog in MLSDK.progressDialog.
 */
package com.melredor.sdk;

import android.app.ProgressDialog;

/**
 * Shows the SDK's progress dialog while TokenVerifyTask checks the token.
 */
final class ShowProgressTask implements Runnable {
    final TokenVerifyTask task;

    ShowProgressTask(TokenVerifyTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        MLSDK sdk = task.sdk;
        // A finishing activity is skipped because a dialog there would have no live window.
        if (sdk.context.isFinishing()) {
            return;
        }
        sdk.progressDialog = new ProgressDialog(sdk.context);
        sdk.progressDialog.setMessage("正在验证登录…");
        sdk.progressDialog.setCancelable(false);
        sdk.progressDialog.show();
    }
}
