package com.melredor.sdk;

import android.graphics.Bitmap;

import com.melredor.sdk.verify.MelreDorToken;

import java.util.Map;

/**
 * Callbacks from the SDK to the game. Codes of onResult: 1 init ok, 2 init failed, 4 login ok,
 * 5 login failed, 8 logout ok.
 */
public interface MelreDorListener {
    void onResult(int code, String msg);

    void onAuthResult(MelreDorToken authResult);

    void onPayResult(MLPayResult payResult);

    void onSwitchAccount(Map map);

    void onSwitchAccount();

    void onLogout();

    Bitmap onBitmap();

    void onLoginResult(Map data);

    void onInitResult(MLInitResult result);

    void onScreenCapturer(IScreenCapturerCallBack screenCapture);

    void onCustomData(String data);
}
