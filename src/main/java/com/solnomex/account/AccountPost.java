package com.solnomex.account;

import com.melredor.MLBaseActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.ResourceHelper;
import com.solnomex.utils.HttpProxy;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form post GeneralRegist and Bcmm share. Like Login.doLogin it adds channelId, signs the form
 * and posts it to loginUrl + path on this worker thread. The reply is handled on the UI thread: no
 * reply toasts ml_tt_login_7, a result other than 200 toasts the reply's msg, and 200 hands the
 * reply text to onOk.
 */
abstract class AccountPost extends Thread {
    private final MLBaseActivity act;
    private final String path;
    private final Map<String, String> params;

    AccountPost(MLBaseActivity act, String path, Map<String, String> params) {
        this.act = act;
        this.path = path;
        this.params = params;
    }

    /** Runs on the UI thread when the reply's result is 200. */
    abstract void onOk(String reply);

    @Override
    public void run() {
        params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
        // 产生签名
        Map<String, String> headerParams = MLHttpUtils.getHeaderParams();
        headerParams.put("X-App-Sign",
                MLHttpUtils.Sign(params, headerParams, MLSDK.getInstance().getAppKey()));
        final String reply = HttpProxy.sendPost(HttpProxy.getLoginUrl() + path, params, headerParams)
                ? HttpProxy.getResult() : null;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (reply == null) {
                    MLBaseActivity.mToast(act, act.getString(ResourceHelper.getIdentifier(act, "R.string.ml_tt_login_7")));
                    return;
                }
                try {
                    JSONObject object = new JSONObject(reply);
                    if (object.getInt("result") == 200) {
                        onOk(reply);
                    } else {
                        MLBaseActivity.mToast(act, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
