/*
 * Base activity for the game. onCreate initializes IXLEREX with this activity, registers itself as
 * the ISDKListener and then asks for login. The remaining overrides keep IXLEREX in step with each
 * lifecycle event. Subclasses can override the empty ISDKListener methods to react to login, pay
 * and goods results.
 */
package com.ixlerex.tzchannellibrary.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ixlerex.tzchannellibrary.ixlerex.listener.ISDKListener;

/**
 * Forwards every lifecycle callback to IXLEREX and takes its results through ISDKListener. Of these
 * results only exit() acts, by finishing the activity.
 */
public class SDKBaseActivity extends Activity implements ISDKListener {

    @Override
    public void LoginSuccess(String player_id, String player_token, String sdk_info) {

    }

    @Override
    public void ReLoginSuccess(String player_id, String player_token) {

    }

    @Override
    public void LoginFail(String errorMsg, int errorCode) {
    }

    @Override
    public void PaySuccess(String product_id) {

    }

    @Override
    public void PayFail(String errorMsg, int errorCode) {

    }

    @Override
    public void PayCancel() {

    }

    @Override
    public void exit() {
        // exit() is reached from IXLEREX.onBackPressed once the exit is confirmed. Finishing here
        // is the only way the back key closes this activity.
        finish();
    }

    @Override
    public void exitanCancel() {

    }

    @Override
    public void goodsLssue(String goodsId, String orderId, String ext) {

    }

    @Override
    public void CallCarrierPay() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // IXLEREX must be initialized before setListener and Login, since Login posts work to
        // MelreDorSDK.
        IXLEREX.getInstance().onCreate(this);
        IXLEREX.getInstance().setListener(this);
        // This Login comes in addition to the one IXLEREX starts by itself when MelreDorSDK
        // reports init code 1.
        IXLEREX.getInstance().Login(SDKBaseActivity.this);

    }

    /**
     * In this and most following overrides, super runs first, so the platform handles the event
     * before MelreDorSDK sees it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        IXLEREX.getInstance().onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        IXLEREX.getInstance().onConfigurationChanged(this,newConfig);

    }

    @Override
    protected void onResume() {
        super.onResume();
        IXLEREX.getInstance().onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IXLEREX.getInstance().onNewIntent(this,intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IXLEREX.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        IXLEREX.getInstance().onStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IXLEREX.getInstance().onStart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IXLEREX.getInstance().onActivityResult(this,requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never finishes the activity directly; the
        // SDKExit flow decides instead.
        IXLEREX.getInstance().onBackPressed(this);
    }


    @Override
    protected void onDestroy() {
        // The order is reversed here: MelreDorSDK is torn down before super.onDestroy, while the
        // activity is still intact.
        IXLEREX.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        IXLEREX.getInstance().onRestart(this);
    }

}
