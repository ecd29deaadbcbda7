/*
 * Turns a JSON order string into MLPayParams and passes them to MelreDorPay.pay, with the pay call
 * posted through MelreDorSDK.runOnMainThread. Every field is read with optInt or optString, so a
 * missing key becomes 0 or an empty string rather than an error. Only a string that is not a JSON
 * object makes the constructor throw; then the stack trace is printed and no payment starts.
 */
package com.ixlerex.tzchannellibrary.channelsdk;

import android.app.Activity;

import com.melredor.MelreDorPay;
import com.melredor.MelreDorSDK;
import com.melredor.sdk.MLPayParams;
import com.ixlerex.tzchannellibrary.channelsdk.listener.IPayListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKPay {

    public static void pay(final Activity activity, final String data, final IPayListener listener) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Declared final so the Runnable below can capture it, and it is completely filled
            // before being posted.
            final MLPayParams mlPayParams = new MLPayParams();
            mlPayParams.setBuyNum(jsonObject.optInt("buyNum"));//购买道具数量
            mlPayParams.setCurrency(jsonObject.optString("currency"));//货币
            mlPayParams.setCoinNum(jsonObject.optInt("coinNum"));//兑换后的游戏币数量
            mlPayParams.setExtension(jsonObject.optString("extension"));//扩展字段
            // The price is read as an int, so a JSON value of 6.5 is truncated by optInt to 6.
            mlPayParams.setPrice(jsonObject.optInt("price"));//商品价格
            mlPayParams.setProductId(jsonObject.optString("productId"));//商品id
            mlPayParams.setProductName(jsonObject.optString("productName"));//商品名称
            mlPayParams.setProductDesc(jsonObject.optString("productDesc"));//商品描述
            // These keys are "roleID" and "serverID", not the role_id/server_id keys IXLEREX reads
            // for role data.
            mlPayParams.setRoleId(jsonObject.optString("roleID"));//角色id
            mlPayParams.setRoleLevel(jsonObject.optInt("roleLevel"));//角色等级
            mlPayParams.setRoleName(jsonObject.optString("roleName"));//角色名称
            mlPayParams.setServerId(jsonObject.optString("serverID"));//区服id
            mlPayParams.setServerName(jsonObject.optString("serverName"));//区服名称
            // vip is read as a string while roleLevel is an int, so a numeric vip such as 3
            // arrives as "3".
            mlPayParams.setVip(jsonObject.optString("vip"));//vip等级
            MelreDorSDK.getInstance().runOnMainThread(new Runnable() {
                public void run() {
                    MelreDorPay.getInstance().pay(activity, mlPayParams);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
