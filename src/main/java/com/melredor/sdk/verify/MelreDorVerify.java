/*
 * Exchanges the channel's login map for a platform token by a signed, blocking post to
 * /user/verify, and turns the JSON reply into a MelreDorToken.
 */
package com.melredor.sdk.verify;

import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MelreDorVerify {
    /**
     * Posts the channel's login map to the server; a failed token when it is refused or unreachable.
     */
    public static MelreDorToken auth(Map<String, String> loginResult) {
        // Copied so that adding channelId leaves the caller's map unchanged; channelId goes in
        // before signing, so the sign covers it.
        Map<String, String> params = new HashMap<>(loginResult);
        params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
        Map<String, String> header = MLHttpUtils.getHeaderParams();
        header.put("X-App-Sign", MLHttpUtils.Sign(params, header, MLSDK.getInstance().getAppKey()));
        String reply = MLHttpUtils.sendPost(MLSDK.getInstance().getMainURL() + "/user/verify", params, header);
        Log.d("MelreDorVerify", "auth: " + reply);
        if (reply != null) {
            try {
                JSONObject json = new JSONObject(reply);
                // Example: {"result":200,"data":{"token":"t"}} gives a success token "t" with the
                // data object as its JSON text; a missing result reads as 0 and fails, and a
                // missing data or token throws into the catch.
                if (json.optInt("result") == 200) {
                    JSONObject data = json.getJSONObject("data");
                    return new MelreDorToken(true, data.getString("token"), data.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new MelreDorToken();
    }
}
