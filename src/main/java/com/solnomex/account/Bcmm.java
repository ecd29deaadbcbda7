/*
 * Change-password screen that checks three trimmed fields, RSA-encrypts both passwords with the
 * SDK's public key and posts them to /ChangePassword through AccountPost. Only a result of 200
 * reaches onOk, which toasts success and returns to Login; every other outcome is a toast from
 * AccountPost and the screen stays.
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

import java.util.HashMap;
import java.util.Map;

/**
 * Change-password screen. It leaves for Login on success or back; a Login still on the back stack
 * (opened via "modify") is brought back instead of stacking a new one.
 */
public class Bcmm extends MLBaseActivity {
    /**
     * Username, old password and new password inputs, bound once in onCreate.
     */
    EditText edt_username, edt_old_psw, edt_new_psw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_bcmm"));
        edt_username = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_bcmm_name"));
        edt_old_psw = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_bcmm_old_psw"));
        edt_new_psw = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_bcmm_new_psw"));
        //提交按钮
        findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_bcmm_submit")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doChange();
            }
        });
        //返回按钮
        findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_bcmm_back")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toLogin();
            }
        });
    }

    /**
     * Checks run name, old password, new password; the first empty one toasts and stops, so only
     * one message shows.
     */
    final void doChange() {
        String name = edt_username.getText().toString().trim();
        String oldPassword = edt_old_psw.getText().toString().trim();
        String newPassword = edt_new_psw.getText().toString().trim();
        if ("".equals(name)) {
            toast("R.string.ml_auto_login_4");
            return;
        }
        if ("".equals(oldPassword)) {
            toast("R.string.ml_tt_bcmm_old_psw");
            return;
        }
        if ("".equals(newPassword)) {
            toast("R.string.ml_tt_bcmm_new_psw");
            return;
        }
        // Both passwords go out encrypted with the same key, while the user name is sent as plain
        // text.
        String publicKey = MLSDK.getInstance().getPublicKey();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", name);
        params.put("oldPassword", RSAUtils.encrypt(oldPassword, publicKey, "utf-8"));
        params.put("newPassword", RSAUtils.encrypt(newPassword, publicKey, "utf-8"));
        // The post runs on its own thread; onOk comes back on the UI thread, so it may show toasts
        // and start activities.
        new AccountPost(this, "/ChangePassword", params) {
            @Override
            void onOk(String reply) {
                toast("R.string.ml_tt_bcmm_succ");
                toLogin();
            }
        }.start();
    }

    private void toast(String name) {
        mToast(this, getString(ResourceHelper.getIdentifier(this, name)));
    }

    private void toLogin() {
        Intent intent = new Intent(this, Login.class);
        // If a Login lies below in the stack, the activities above it are closed and that Login
        // receives the intent through onNewIntent instead of a new copy being made.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
        // Called after finish so neither the leaving nor the arriving screen animates.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        toLogin();
    }
}
