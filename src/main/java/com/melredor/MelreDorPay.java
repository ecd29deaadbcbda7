/*
 * toGetOrder posts the purchase from a new thread, with the channel id, the session access token
 * and a signature built from the params, the headers and the app key. Only a reply whose result is
 * 200 goes on; any other reply becomes a toast, posted to the main thread because the request runs
 * off it. pay skips the server and hands the params straight to the channel together with its
 * cached extras.
 */
package com.melredor;

import android.app.Activity;
import android.content.Intent;

import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.solnomex.ManweiSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment: the server creates the order, the player pays on the page it names, and the channel
 * watches the order.
 */
public class MelreDorPay {
    private static MelreDorPay instance;

    public static MelreDorPay getInstance() {
        if (instance == null) {
            instance = new MelreDorPay();
        }
        return instance;
    }

    public void pay(Activity activity, MLPayParams params) {
        ManweiSDK.getInstance().toChannelPayExt(activity, params, ManweiSDK.extCache);
    }

    public void toGetOrder(final Activity activity, final MLPayParams payParams, Map extData) {
        new Thread() {
            public void run() {
                final MLSDK sdk = MLSDK.getInstance();
                Map<String, String> params = new HashMap<>();
                params.put("channelId", Integer.toString(sdk.getCurrChannel()));
                params.put("accessToken", sdk.getAccessToken());
                params.put("productId", payParams.getProductId());
                params.put("productName", payParams.getProductName());
                params.put("price", Integer.toString(payParams.getPrice()));
                params.put("extension", payParams.getExtension());
                params.put("roleId", payParams.getRoleId());
                params.put("serverId", payParams.getServerId());
                Map<String, String> header = MLHttpUtils.getHeaderParams();
                // The signature is computed after getHeaderParams has filled the header map, so it
                // covers those headers, and is then added to the same map as X-App-Sign.
                header.put("X-App-Sign", MLHttpUtils.Sign(params, header, sdk.getAppKey()));
                String reply = MLHttpUtils.sendPost(sdk.getMainURL() + "/payment/pay/order", params, header);
                try {
                    // A null reply parses as an empty object, whose missing result reads 0, so it
                    // falls to the fixed network-error toast instead of throwing.
                    JSONObject json = new JSONObject(reply == null ? "{}" : reply);
                    if (json.optInt("result") != 200) {
                        toast(activity, reply == null ? "网络异常，请稍后重试" : json.optString("msg"));
                        return;
                    }
                    final JSONObject data = json.getJSONObject("data");
                    // The order id is written onto the caller's params before the page opens, so
                    // the params handed to checkOrder already carry it.
                    payParams.setOrderID(data.getString("orderId"));
                    // Starting the activity and the channel check are posted to the main thread.
                    sdk.runOnMainThread(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(activity, NetMessageActivity.class);
                            intent.putExtra("url", data.optString("payUrl"));
                            intent.putExtra("title", "支付");
                            activity.startActivity(intent);
                            ManweiSDK.getInstance().checkOrder(payParams);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void toast(final Activity activity, final String msg) {
        MLSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                MLBaseActivity.mToast(activity, msg);
            }
        });
    }
}
