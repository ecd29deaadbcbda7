/*
 * Shows the auto-login waiting dialog and then starts AutoLoginThread, which sends the
 * refresh-token request in the background. MelreDor.Login posts it to the UI thread, and
 * MelreDor.preferences must be set before the dialog's button can be pressed.
 */
package com.solnomex.account;

import android.app.Activity;
import android.view.View;

import com.solnomex.utils.LoadingDialog;
import com.melredor.sdk.utils.ResourceHelper;

class LoginDialogTask implements Runnable {
    private final Activity activity;

    LoginDialogTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MelreDor.loadingDialog = LoadingDialog.createLoadingDialog(activity, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_5")),
                activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_6")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel saves auto-login as off so later launches open the Login screen
                        // instead. The AutoLoginThread that is already running is not stopped.
                        MelreDor.preferences.edit().putBoolean("flag2", false).commit();
                        MelreDor.preferences.edit().putBoolean("bAutoLogin", false).commit();
                        if (MelreDor.loadingDialog != null && MelreDor.loadingDialog.isShowing()) {
                            MelreDor.loadingDialog.dismiss();
                        }
                    }
                });
        // The dialog is kept in MelreDor's static field so AutoLoginThread can dismiss it.
        MelreDor.loadingDialog.show();

        // Starts only after the dialog is shown; the thread dismisses it after its 2000 ms wait.
        new AutoLoginThread(this, activity).start();
    }
}
