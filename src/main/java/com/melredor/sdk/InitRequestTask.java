/*
 * Runs the SDK init request off the main thread and hands the reply back to the SDK on the main
 * thread. It sends a signed POST to the main URL's /v2/init path. The form holds only the channel
 * id, and device and app facts go in X-App headers; the signature covers both maps. Device
 * identifiers are sent whenever the isSLMoGuang property is off, and only with base permission
 * when it is on. The result is an empty string when no main URL is set and null when any step
 * throws.
 */
package com.melredor.sdk;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.melredor.sdk.permission.PermissionManager;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.MLPropertiesUtils;

import java.util.HashMap;
import java.util.Map;

final class InitRequestTask extends AsyncTask<Void, Void, String> {
    final MLSDK sdk;

    InitRequestTask(MLSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    protected final String doInBackground(Void... voids) {
        try {
            String mainUrl = MLSDK.getInstance().getMainURL();
            if (mainUrl.equals("")) {
                Log.e("SDK : ", "url is null");
                return "";
            }
            Log.d(MLSDK.TAG, "ime:" + this.sdk.imei);
            Log.d("SDK : ", "channleid:" + MLSDK.getInstance().getCurrChannel());
            Log.d("SDK : ", "BID:" + MLSDK.getInstance().getCurrChannelBid());
            Map<String, String> params = new HashMap<>();
            params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
            Map<String, String> header = new HashMap<>();
            String channelIdString = Integer.toString(MLSDK.getInstance().getCurrChannel());
            // channels ending in 33 and overseas channels also send the advertising id
            if (Integer.parseInt(channelIdString.substring(channelIdString.length() - 2)) == 33 || MLSDK.getInstance().isOverseasChannel()) {
                header.put("X-App-AdvId", this.sdk.getAdVertisingID(this.sdk.context));
            }
            if (!MLPropertiesUtils.getIsSLMoGuang()) {
                header.put("X-App-MAC", MLSDKTools.getMac());
                header.put("X-App-AndroidId", MLSDKTools.getAndroidID(this.sdk.context));
                header.put("X-App-DeviceId", this.sdk.getImei(this.sdk.context));
                header.put("X-App-IMEI", this.sdk.getImei(this.sdk.context));
            } else if (PermissionManager.checkBasePermission(MLSDK.getInstance().getContext())) {
                header.put("X-App-MAC", MLSDKTools.getMac());
                header.put("X-App-AndroidId", MLSDKTools.getAndroidID(this.sdk.context));
                header.put("X-App-DeviceId", this.sdk.getImei(this.sdk.context));
                header.put("X-App-IMEI", this.sdk.getImei(this.sdk.context));
            }
            header.put("X-App-OAID", this.sdk.getOAID());
            header.put("X-App-DeviceModel", Build.MODEL);
            header.put("X-App-PackId", MLSDK.getInstance().getCurrChannelBid());
            header.put("X-App-OS", "Android");
            header.put("X-App-Vists", this.sdk.getVists() + "");
            header.put("X-App-OSVersion", Build.VERSION.RELEASE);
            header.put("X-App-NetType", MLSDKTools.GetNetworkType(this.sdk.context));
            header.put("X-App-BId", MLSDK.getInstance().getPackageName());
            // initRequestTime is set just before X-App-Time is built. The clock is read a second
            // time for the header, so the two values can differ slightly.
            this.sdk.initRequestTime = System.currentTimeMillis();
            header.put("X-App-Time", Long.toString(System.currentTimeMillis()));
            // The sign is computed last because it takes the header map as input. A header added
            // after this line would not be covered by it.
            header.put("X-App-Sign", MLHttpUtils.Sign(params, header, MLSDK.getInstance().getAppKey()));
            String respon = MLHttpUtils.sendPost(mainUrl + "/v2/init", params, header);
            Log.d("Init", respon);
            return respon;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected final void onPostExecute(String respon) {
        // postInit receives the reply as is, which can be the empty string or null as well as the
        // server body.
        this.sdk.postInit(respon);
    }
}
