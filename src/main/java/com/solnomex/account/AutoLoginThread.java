package com.solnomex.account;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.solnomex.utils.HttpProxy;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refresh-token auto-login. It waits 2000 ms, dismisses the shared dialog on the main thread, then
 * posts the saved "refreshToken" to /AutoLogin. Nothing is sent unless MelreDor.isFirstRun is true.
 * MelreDor.preferences must already be set.
 */
class AutoLoginThread extends Thread {
    private final Activity activity;
    final LoginDialogTask owner;

    AutoLoginThread(LoginDialogTask loginDialogTask, Activity activity){
        owner = loginDialogTask;
        this.activity = activity;
    }

    @Override
    public void run(){
        // Sleeping on this worker thread leaves the loading dialog up for 2 s without blocking the
        // UI.
        SystemClock.sleep(2000);
        MLSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(MelreDor.loadingDialog != null && MelreDor.loadingDialog.isShowing()){
                    MelreDor.loadingDialog.dismiss();
                }
            }
        });
        if(MelreDor.isFirstRun){
            MelreDor.isFirstRun = false;

            Map<String, String> params = new HashMap<>();
            params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
            params.put("refreshToken", MelreDor.preferences.getString("refreshToken", ""));
            Map<String, String> headerParams = MLHttpUtils.getHeaderParams();
            headerParams.put("X-App-Sign", MLHttpUtils.Sign(params, headerParams, MLSDK.getInstance().getAppKey()));

            if(HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/AutoLogin", params, headerParams)){
                try{
                    JSONObject resultObj = new JSONObject(HttpProxy.getResult());
                    int resultCode = resultObj.getInt("result");
                    // On 200, the callback gets "data", then the returned refreshToken replaces
                    // the saved one; "bAutoLogin" is left as is, so a cancel in the dialog holds.
                    // Any other result, a failed request or a reply that is not the expected JSON
                    // opens the Login screen.
                    if(resultCode == 200){
                        if(MelreDor.getLoginCallback() != null){
                            resultObj.getJSONObject("data").put("loginType", "phone");
                            MelreDor.getLoginCallback().onSuccess(resultObj.getJSONObject("data"));
                            MelreDor.preferences.edit().putString("loginType","phone").commit();
                        }
                        JSONObject dataObj = resultObj.getJSONObject("data");
                        // If "data" has no "refreshToken", an empty one is saved, as Login does.
                        MelreDor.preferences.edit().putString("refreshToken", dataObj.optString("refreshToken")).commit();
                    }else {
                        Intent intent = new Intent(this.activity, Login.class);
                        this.activity.startActivity(intent);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    this.activity.startActivity(new Intent(this.activity, Login.class));
                }
            }else{
                Intent intent = new Intent(this.activity, Login.class);
                this.activity.startActivity(intent);
            }
        }
    }
}
