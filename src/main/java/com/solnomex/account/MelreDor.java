/*
 * Static login entry point and shared state for the account package. Login chooses between the
 * refresh-token path (LoginDialogTask, then AutoLoginThread) and opening the Login screen. The
 * callback, preferences, dialog and isFirstRun are static and shared by those classes.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.melredor.sdk.MLSDK;

public class MelreDor {
    private static MelreDor instance;
    private static OnLoginListener loginCallBack;
    // Shared with the auto-login dialog task and its worker thread.
    static Dialog loadingDialog;
    static SharedPreferences preferences;
    /**
     * Stays true until the first login decision of the process. AutoLoginThread clears it before
     * sending, so at most one refresh-token request is sent per process.
     */
    static boolean isFirstRun = true;

    public static void Login(Activity activity, OnLoginListener callback) {
        if (activity == null) {
            Log.e("MLSDK", "MGame login activity is null");
        } else {
            // When the Login screen is already on top, the call returns before the callback is
            // replaced.
            if(isTopActivity())
                return;
            loginCallBack = callback;
            // Opened on the first call and reused after that.
            if (preferences == null)
                preferences = activity.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
            // The first login of a launch uses the saved refresh token when auto-login is on.
            if (isFirstRun && preferences.getBoolean("bAutoLogin", false)
                    && !"".equals(preferences.getString("refreshToken", ""))) {
                // isFirstRun is left true on this branch because AutoLoginThread sends its request
                // only while it is true.
                activity.runOnUiThread(new LoginDialogTask(activity));
                return;
            }
            // Any later call in the same process goes straight to the Login screen.
            isFirstRun = false;
            activity.startActivity(new Intent(activity, Login.class));
            activity.overridePendingTransition(0, 0);
        }
    }

    public static MelreDor getInstance() {
        if (instance == null) {
            instance = new MelreDor();
        }
        return instance;
    }

    public static OnLoginListener getLoginCallback() {
        return loginCallBack;
    }


    /**
     * Reads the top activity of the most recent task and matches its class name by substring
     * against the Login class name. It returns false when the SDK has no context.
     */
    private static boolean isTopActivity(){
            boolean isTop = false;

            if(MLSDK.getInstance().getContext()!= null){
                ActivityManager am = (ActivityManager) MLSDK.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
                ComponentName cn = am.getRunningTasks(1).get(0).topActivity;

                Log.d("classname", "isTopActivity" + " = " + cn.getClassName());
                if (cn.getClassName().contains("com.solnomex.account.Login")) {
                    isTop= true;
                } else {
                    isTop= false;
                }
                Log.d("classname", "isTop" + " = " + isTop) ;
            }
             return isTop;
        }
}
