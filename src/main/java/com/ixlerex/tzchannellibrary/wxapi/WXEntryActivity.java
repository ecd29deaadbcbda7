package com.ixlerex.tzchannellibrary.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.solnomex.account.MelreDor;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat calls this back with the reply to the SendAuth request made by Login.toWXLogin. An
 * accepted request hands its code to the login callback; the code is verified by the server.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, MLSDK.getInstance().getSDKParams().getString("weixin_AppId"), false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // An intent that is no WeChat reply never reaches onResp, so it closes here.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (MelreDor.getLoginCallback() != null) {
                try {
                    JSONObject values = new JSONObject();
                    values.put("loginType", "weixin");
                    values.put("code", ((SendAuth.Resp) resp).code);
                    values.put("solnomex", MLSDK.getInstance().getCurrChannelBid());
                    MelreDor.getLoginCallback().onSuccess(values);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d("WXEntryActivity", "no login, errCode = " + resp.errCode);
        }
        finish();
    }
}
