/*
 * Verifies a login token in the background with MelreDorVerify.auth and reports the token to the
 * SDK. A progress dialog is shown before the check and dismissed after it.
 */
package com.melredor.sdk;

import android.os.AsyncTask;

import com.melredor.sdk.verify.MelreDorToken;
import com.melredor.sdk.verify.MelreDorVerify;

import java.util.Map;

final class TokenVerifyTask extends AsyncTask<Map<String, String>, Void, MelreDorToken> {
    final MLSDK sdk;

    TokenVerifyTask(MLSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    protected final void onPreExecute() {
        MLSDK.getInstance().runOnMainThread(new ShowProgressTask(this));
    }

    @Override
    protected final MelreDorToken doInBackground(Map<String, String>... maps) {
        // Only the first map passed to execute is used.
        return MelreDorVerify.auth(maps[0]);
    }

    @Override
    protected final void onPostExecute(MelreDorToken token) {
        // The dialog is dismissed only when the activity is not finishing and the dialog is
        // showing. The result is reported in either case.
        if (!MLSDK.getInstance().getContext().isFinishing() && this.sdk.progressDialog != null && this.sdk.progressDialog.isShowing()) {
            this.sdk.progressDialog.dismiss();
        }
        MLSDK.onAuthResult(this.sdk, token);
    }
}
