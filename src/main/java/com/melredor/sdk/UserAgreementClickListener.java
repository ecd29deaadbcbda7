/*
 * Opens the service agreement in NetMessageActivity when its dialog button is pressed, passing the
 * page url and title as extras.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.content.Intent;

import com.melredor.NetMessageActivity;
import com.melredor.sdk.utils.MLPropertiesUtils;

final class UserAgreementClickListener implements DialogInterface.OnClickListener {
    final MLSDK sdk;

    UserAgreementClickListener(MLSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(MLSDK.getInstance().getContext(), NetMessageActivity.class);
        // The page comes from the main URL's /v3/uc/agreement path with bar=0. When isSLMoGuang is
        // set, a fixed CDN page replaces it.
        String url = this.sdk.getMainURL() + "/v3/uc/agreement?bar=0";
        if (MLPropertiesUtils.getIsSLMoGuang()) {
            url = "https://cdn.example/uc/agreement.html";
        }
        intent.putExtra("url", url);
        intent.putExtra("title", "服务协议");
        MLSDK.getInstance().getContext().startActivity(intent);
    }
}
