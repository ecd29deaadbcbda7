/*
 * Each account call acts only once the channel reports itself inited; before that it is dropped
 * without any result. login and submitExtraData go to the channel, while logout and the account
 * center are handled by MLSDK.
 */
package com.melredor;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.solnomex.ManweiSDK;

import java.util.Arrays;
import java.util.List;

/**
 * The game's account calls, carried out by the channel once it is inited; earlier calls are ignored.
 */
public class MelreDorUser {
    private static final List<String> SUPPORTED = Arrays.asList("login", "logout", "submitExtraData", "showAccountCenter");
    private static MelreDorUser instance;

    public static MelreDorUser getInstance() {
        if (instance == null) {
            instance = new MelreDorUser();
        }
        return instance;
    }

    /**
     * Exact, case-sensitive match against the four names in SUPPORTED; any other name, null
     * included, gives false.
     */
    public boolean isSupport(String method) {
        return SUPPORTED.contains(method);
    }

    public void login() {
        if (ManweiSDK.getInstance().isInited()) {
            ManweiSDK.getInstance().login();
        }
    }

    public void logout() {
        if (ManweiSDK.getInstance().isInited()) {
            MLSDK.getInstance().logout();
            // Once the session is cleared, the game hears result code 8 through the listener.
            MLSDK.getInstance().onResult(8, "logout success");
        }
    }

    public void submitExtraData(MLUserExtraData data) {
        if (ManweiSDK.getInstance().isInited()) {
            ManweiSDK.getInstance().submitExtraData(data);
        }
    }

    public void showAccountCenter() {
        if (ManweiSDK.getInstance().isInited()) {
            MLSDK.getInstance().showAccountCenter();
        }
    }
}
