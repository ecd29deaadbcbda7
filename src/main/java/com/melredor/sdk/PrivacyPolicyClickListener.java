/*
 * Opens the privacy policy in NetMessageActivity when its dialog button is pressed, passing the
 * page url and title as extras.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.content.Intent;

import com.melredor.NetMessageActivity;
import com.melredor.sdk.utils.MLPropertiesUtils;

final class PrivacyPolicyClickListener implements DialogInterface.OnClickListener {
    final MLSDK sdk;

    PrivacyPolicyClickListener(MLSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(MLSDK.getInstance().getContext(), NetMessageActivity.class);
        // The page comes from the main URL's /v3/uc/privacy path with bar=0. When the isSLMoGuang
        // property is set, a fixed CDN page replaces it.
        String url = this.sdk.getMainURL() + "/v3/uc/privacy?bar=0";
        if (MLPropertiesUtils.getIsSLMoGuang()) {
            url = "https://cdn.example/uc/privacy.html";
        }
        intent.putExtra("url", url);
        intent.putExtra("title", "隐私政策");
        MLSDK.getInstance().getContext().startActivity(intent);
    }
}
