/*
 * Singleton that links the game activity to MelreDorSDK. It forwards lifecycle callbacks and
 * starts login, pay, logout and exit through the channelsdk helpers. It also turns
 * MelreDorListener callbacks into calls on the ISDKListener given to setListener. onCreate must
 * run first: it initializes MelreDorSDK and registers the listener that starts login by itself on
 * result code 1. One MLUserExtraData object is shared by roleUpgrade, reportUserData and the exit
 * path, so role fields set by one report are still present when a later event is submitted.
 */
package com.ixlerex.tzchannellibrary.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.melredor.MelreDorSDK;
import com.melredor.MelreDorUser;
import com.melredor.sdk.IScreenCapturerCallBack;
import com.melredor.sdk.MelreDorListener;
import com.melredor.sdk.MLInitResult;
import com.melredor.sdk.MLPayResult;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.plugin.MLAnalytics;
import com.melredor.sdk.verify.MelreDorToken;
import com.ixlerex.tzchannellibrary.channelsdk.SDKExit;
import com.ixlerex.tzchannellibrary.channelsdk.SDKLogOut;
import com.ixlerex.tzchannellibrary.channelsdk.SDKLogin;
import com.ixlerex.tzchannellibrary.channelsdk.SDKPay;
import com.ixlerex.tzchannellibrary.channelsdk.listener.IExitListener;
import com.ixlerex.tzchannellibrary.channelsdk.listener.ILogOutListener;
import com.ixlerex.tzchannellibrary.channelsdk.listener.ILoginListener;
import com.ixlerex.tzchannellibrary.channelsdk.listener.IPayListener;
import com.ixlerex.tzchannellibrary.ixlerex.listener.ISDKListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * channel SDK的管理器
 */

public class IXLEREX {
    private String APP_ID;
    private String CP_ID;
    private String APP_KEY;
    private ISDKListener listener;
    private static IXLEREX instance;
    /**
     * Shared event payload. Each report overwrites its keys in this one object and replaces
     * eventName before every submitExtraData call, so fields from earlier reports carry over into
     * later events.
     */
    private MLUserExtraData data = new MLUserExtraData();
    public static IXLEREX getInstance() {
        if (instance == null) {
            instance = new IXLEREX();
        }
        return instance;
    }

    /**
     * 设置监听渠道加工过的SDK的回调
     *
     * @param listener :继承自ISDKListener里面的接口，通过该接口回传数据到原SDK中
     * @link ISDKListener
     */
    public void setListener(ISDKListener listener) {
        // This must be set before any callback reaches listener. Only the Login callbacks check it
        // for null; the exit, pay, auth and goodsLssue paths call it directly.
        this.listener = listener;
    }



    public void sdkInit(Application application) {

    }

    /**
     * 初始化
     */
    public void onCreate(Activity context) {
        MelreDorSDK.getInstance().init(context);//初始化
        MelreDorSDK.getInstance().onCreate();//生命周期
        // The activity passed here is the one later callbacks use for toasts, runOnUiThread and
        // the automatic Login after init code 1.
        setSDKListener(context);
    }


    /**
     * This and the following lifecycle methods pass the event to the MelreDorSDK method of the
     * same name, keeping the SDK in step with the host activity.
     */
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        MelreDorSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);//生命周期

    }

    public void onConfigurationChanged(Activity context, Configuration newConfig) {
        MelreDorSDK.getInstance().onConfigurationChanged(newConfig);//生命周期
    }

    public void onResume(Activity context) {
        MelreDorSDK.getInstance().onResume();//生命周期
    }

    public void onNewIntent(Activity context, Intent intent) {
        MelreDorSDK.getInstance().onNewIntent(intent);//生命周期
    }

    public void onPause(Activity context) {
        MelreDorSDK.getInstance().onPause();//生命周期
    }

    public void onStop(Activity context) {
        MelreDorSDK.getInstance().onStop();//生命周期
    }

    public void onStart(Activity context) {
        MelreDorSDK.getInstance().onStart();
    }

    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        MelreDorSDK.getInstance().onActivityResult(requestCode, resultCode, data);//生命周期
    }

    public void onBackPressed(Activity context) {
        // 返回键触发退出游戏
        SDKExit.sdkExit(context, new IExitListener() {
            @Override
            public void exitListener() {
                // data still holds the role fields from the latest reportUserData or roleUpgrade,
                // so the exitGame event describes that role.
                data.setParam("eventName", "exitGame");
                MelreDorUser.getInstance().submitExtraData(data);
                listener.exit();
            }
        });

    }


    public void onDestroy(Activity context) {
        MelreDorSDK.getInstance().onDestroy();//生命周期
    }

    public void onRestart(Activity context) {
        MelreDorSDK.getInstance().onRestart();//生命周期
    }

    /**
     * 登录
     */

    public void Login(Activity context) {
        SDKLogin.ucSdkLogin(context, new ILoginListener() {
            @Override
            public void LoginSuccess(String player_id, String player_token, String sdk_info) {
                if (listener != null) {
                    listener.LoginSuccess(player_id, player_token, sdk_info);
                }
            }

            @Override
            public void LoginFail(String errorMsg, int errorCode) {
                if (listener != null) {
                    listener.LoginFail(errorMsg, errorCode);
                }
            }
        });
    }

    /**
     * 支付
     */
    public void pay(Activity context, String payInfo) {
        SDKPay.pay(context, payInfo, new IPayListener() {
            @Override
            public void PaySuccess(String product_id) {
                listener.PaySuccess(product_id);
            }

            @Override
            public void PayFail(String errorMsg) {
                // Every pay failure reaches the game as an empty message with code 1005, whatever
                // errorMsg held.
                listener.PayFail("", 1005);
            }

            @Override
            public void PayCancel(String cancel) {
                listener.PayCancel();
            }

            @Override
            public void CallCarrierPay(String in) {
                listener.CallCarrierPay();
            }
        });
    }

    /**
     * 注销
     */
    public void LogOut(final Activity context) {
        // After logout, the listener runs Login again with the same activity, which sends the user
        // back into the login flow.
        SDKLogOut.ucSdkLogout(context, new ILogOutListener() {
            @Override
            public void LogOutListener() {
                Login(context);
            }
        });
    }





    private void setSDKListener(final Activity activity) {
        MelreDorSDK.getInstance().setSDKListener(new MelreDorListener() {
            @Override
            public void onResult(int code, String msg) {
                MelreDorSDK.getInstance().runOnMainThread(new Runnable() {
                    public void run() {
                        // code is captured from the onResult parameter. Values with no case, such
                        // as 3, reach default and are only logged under the tag MelreDorSDK
                        // together with msg.
                        switch (code) {
                            case 1: {
                                // 初始化成功
                                IXLEREX.getInstance().Login(activity);
                            }
                            break;
                            case 2: {
                                // 初始化失败，不允许进行登录
                                Toast.makeText(activity, "初始化失败", Toast.LENGTH_SHORT).show();

                            }
                            break;
                            case 5: {
                                // 登录失败
                                Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();

                            }
                            break;
                            case 8: {
                                //注销成功
                                MLAnalytics.getInstance().logout();

                            }
                            break;

                            default: {
                                Log.d("MelreDorSDK", "message:" + msg);
                            }
                        }

                    }
                });
            }

            @Override
            public void onAuthResult(final MelreDorToken authResult) {
                // Activity.runOnUiThread runs the body immediately when already on the UI thread;
                // otherwise it posts the body to that thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //授权结果（授权结果为success）才可以登录
                        if (authResult.isSuc()) {
                            //登录成功
                            //判断是否支持showAccountCenter功能
                            boolean isAccountCenter = MelreDorUser.getInstance().isSupport("showAccountCenter");
                            if (isAccountCenter) {
                                //支持
                                MelreDorSDK.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //显示用户中心
                                        MelreDorUser.getInstance().showAccountCenter();
                                    }
                                });
                            }
                            // LoginSuccess carries only the token, as player_token; player_id and
                            // sdk_info are sent as empty strings.
                            String token = authResult.getToken();
                            listener.LoginSuccess("", token, "");
                        } else {
                            // On failure the game receives a fixed message and code 1004;
                            // authResult's own details are not passed on.
                            listener.LoginFail("登录失败", 1004);
                        }
                    }
                });
            }

            @Override
            public void onPayResult(MLPayResult payResult) {

            }

            @Override
            public void onSwitchAccount(Map map) {
                // The switch-account and logout callbacks only show a toast on the UI thread; the
                // ISDKListener is told nothing about them.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "切换帐号并登录成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSwitchAccount() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "切换帐号成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onLogout() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "个人中心退出帐号成功", Toast.LENGTH_SHORT).show();

                    }
                });

            }

            @Override
            public Bitmap onBitmap() {
                return null;
            }

            @Override
            public void onLoginResult(Map data) {

            }

            @Override
            public void onInitResult(MLInitResult result) {

            }

            @Override
            public void onScreenCapturer(IScreenCapturerCallBack screenCapture) {

            }

            @Override
            public void onCustomData(String data) {

            }
        });
    }

    public String getCP_ID() {
        return CP_ID;
    }

    public String getAPP_ID() {
        return APP_ID;
    }

    public String getAPP_KEY() {
        return APP_KEY;
    }

    /**
     * 删除物品后的数量
     */
    public void goodMiss(String count) {

    }

    /**
     * 添加物品后的数量
     */
    public boolean goodsLssue(String count) {
        // count is passed as the orderId argument, and true is returned once the listener call
        // returns.
        listener.goodsLssue("vivo", count, "");
        return true;
    }

    /**
     * 角色升级
     */
    public void roleUpgrade(Activity context, String roleInfo) {
        try {
            JSONObject jsonObject = new JSONObject(roleInfo);
            data.setParam("roleId", jsonObject.optString("role_id"));
            data.setParam("roleName", jsonObject.optString("role_nick"));
            data.setParam("serverId", jsonObject.optString("server_id"));
            data.setParam("serverName", jsonObject.optString("server_name"));
            // Appending "000" as text scales a seconds value to milliseconds, e.g. "42" becomes
            // "42000". A missing key yields just "000".
            data.setParam("roleCTime", jsonObject.optString("create_role_time") + "000");
            data.setParam("roleLevel", jsonObject.optString("level"));
            data.setParam("vipLevel", jsonObject.optString("vip_level"));
            data.setParam("recharge", "-1");
            // The fields are written to data even when submitExtraData is unsupported, so a later
            // exit event still carries them.
            if (MelreDorUser.getInstance().isSupport("submitExtraData")) {
                data.setParam("eventName", "upgrade");
                MelreDorUser.getInstance().submitExtraData(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void reportUserData(Context context, String roleInfo) {
        try {
            JSONObject jsonObject = new JSONObject(roleInfo);
            int is_reg = jsonObject.optInt("is_reg");  // 角色创建
            // optInt gives 0 for a missing is_reg, so such input is treated as an existing role
            // entering the game. Any other value, such as 2, skips the whole report.
            if (is_reg == 1 || is_reg == 0) {
                data.setParam("roleId", jsonObject.optString("role_id"));
                data.setParam("roleName", jsonObject.optString("role_nick"));
                data.setParam("serverId", jsonObject.optString("server_id"));
                data.setParam("serverName", jsonObject.optString("server_name"));
                data.setParam("roleCTime", jsonObject.optString("create_role_time") + "000");
                data.setParam("roleLevel", jsonObject.optString("level"));
                data.setParam("vipLevel", jsonObject.optString("vip_level"));
                data.setParam("recharge", "-1");
                if (MelreDorUser.getInstance().isSupport("submitExtraData")) {
                    // A new role (is_reg 1) sends createRole and then enterGame, in that order.
                    // is_reg 0 sends only enterGame.
                    if (is_reg == 1) {
                        data.setParam("eventName", "createRole");
                        MelreDorUser.getInstance().submitExtraData(data);
                    }
                    data.setParam("eventName", "enterGame");
                    MelreDorUser.getInstance().submitExtraData(data);

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
