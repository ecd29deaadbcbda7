package com.melredor.sdk.utils;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;

public class MLPropertiesUtils {
    /**
     * The ML_IS_SLMOGUANG setting: hosted agreement pages, device ids only with permission, and
     * pay reports made by the client.
     */
    public static boolean getIsSLMoGuang() {
        MLSDKParams params = MLSDK.getInstance().getSDKParams();
        return params != null && Boolean.parseBoolean(params.getString("ML_IS_SLMOGUANG"));
    }
}
