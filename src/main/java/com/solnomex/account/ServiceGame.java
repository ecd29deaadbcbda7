package com.solnomex.account;

import android.content.Intent;
import android.os.Bundle;

import com.melredor.NetMessageActivity;
import com.melredor.sdk.MLSDK;

/**
 * Web page screen: the "from" extra picks the page. "privacy" is the privacy policy, any other
 * value (Login sends "") the service agreement, and no extra the service centre.
 */
public class ServiceGame extends NetMessageActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String from = intent.getStringExtra("from");
        String page;
        String title;
        if (from == null) {
            page = "/v3/uc/service";
            title = "客服中心";
        } else if ("privacy".equals(from)) {
            page = "/v3/uc/privacy?bar=0";
            title = "隐私政策";
        } else {
            page = "/v3/uc/agreement?bar=0";
            title = "服务协议";
        }
        // NetMessageActivity reads these in its onCreate.
        intent.putExtra("url", MLSDK.getInstance().getMainURL() + page);
        intent.putExtra("title", title);
        super.onCreate(savedInstanceState);
    }
}
