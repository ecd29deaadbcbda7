/*
 * Register screen that validates a trimmed name and password, then posts the name with the
 * RSA-encrypted password to /Register through AccountPost. On a 200 result it opens Login carrying
 * the reply and the entered credentials. Every refused or failed post ends in a toast and leaves
 * the screen open.
 */
package com.solnomex.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melredor.MLBaseActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.RSAUtils;
import com.melredor.sdk.utils.ResourceHelper;
import com.solnomex.utils.MLSdkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Register screen. A registration accepted by the server goes on to Login, which logs the new
 * account in from the "regSucc" reply (see Login.fromRegdata).
 */
public class GeneralRegist extends MLBaseActivity {
    EditText edt_username, edt_psw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_regist"));
        edt_username = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_regist_name"));
        edt_psw = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_regist_psw"));
        //注册按钮
        findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_regist")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doRegist();
            }
        });
        //返回按钮
        findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_regist_back")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toLogin();
            }
        });
    }

    final void doRegist() {
        // Final so the anonymous AccountPost's onOk can read them when it forwards them to Login.
        final String name = edt_username.getText().toString().trim();
        final String password = edt_psw.getText().toString().trim();
        // The same checks, in the same order, as Login's login button.
        if ("".equals(name)) {
            toast("R.string.ml_auto_login_4");
            return;
        }
        if ("".equals(password)) {
            toast("R.string.ml_tt_login_13");
            return;
        }
        // Only names that MLSdkUtils.isMobileOrEmail accepts are posted; any other name gets the
        // format toast.
        if (!MLSdkUtils.isMobileOrEmail(name)) {
            toast("R.string.ml_user_not_phone_number_type");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", name);
        // Only this copy is encrypted; the plain password goes to Login in the extras below.
        params.put("password", RSAUtils.encrypt(password, MLSDK.getInstance().getPublicKey(), "utf-8"));
        new AccountPost(this, "/Register", params) {
            @Override
            void onOk(String reply) {
                Intent intent = new Intent(GeneralRegist.this, Login.class);
                // The full 200 reply text, not just its data object.
                intent.putExtra("regSucc", reply);
                intent.putExtra("username", name);
                intent.putExtra("password", password);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        }.start();
    }

    /**
     * Looks a string up by its "R.string.name" text and toasts it.
     */
    private void toast(String name) {
        mToast(this, getString(ResourceHelper.getIdentifier(this, name)));
    }

    private void toLogin() {
        // Started without the clear-top flags that Bcmm uses; only this screen is closed.
        startActivity(new Intent(this, Login.class));
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        toLogin();
    }
}
