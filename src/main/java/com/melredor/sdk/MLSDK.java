/*
 * All start-up state lives on one lazily created instance. init saves the activity, counts the
 * visit and re-enters itself after each waiting step. postInit turns the init reply into either an
 * update prompt or the channel start. onLoginResult and onAuthResult pass a login through the
 * game's listener and the token check before the channel is answered, and the lifecycle calls only
 * forward. Settings come from MLSDKParams and the prefs file, both created in init, so the
 * settings getters and the cache need init to have run first.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.melredor.sdk.ball.FloatingView;
import com.melredor.sdk.permission.PermissionManager;
import com.melredor.sdk.solnomex.ManweiSDK;
import com.melredor.sdk.utils.PhoneIUtils;
import com.melredor.sdk.utils.StringUtils;
import com.melredor.sdk.verify.MelreDorToken;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK core: first-run consent, the device-id permission, the init request, then the channel;
 * it carries login results to the token check and keeps the session and settings.
 */
public class MLSDK {
    public static final String TAG = "MLSDK";
    private static MLSDK instance;
    /**
     * The activity from the latest init call; dialogs, the package lookups and the floating ball
     * all use it.
     */
    Activity context;
    /**
     * Prefs file AccountVists: it holds the visit count, the isAllowService and ismoguang flags,
     * and the setCache entries.
     */
    SharedPreferences sharedPreferences;
    String imei;
    long initRequestTime;
    ProgressDialog progressDialog;
    UpdateHelper updateHelper = new UpdateHelper();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MLSDKParams sdkParams;
    private MelreDorListener listener;
    private MLActivityCallbackAdapter activityCallback;
    /**
     * Once the permission step is passed, later init calls skip the check.
     */
    private boolean permissionChecked;
    private int vists;
    private String publicKey;
    private String accessToken;

    public static MLSDK getInstance() {
        if (instance == null) {
            instance = new MLSDK();
        }
        return instance;
    }

    /**
     * Each step that has to wait for the player (consent, permission) calls init again when done.
     */
    public void init(Activity activity) {
        this.context = activity;
        // Settings and prefs are created only on the first call; later calls only replace the
        // activity.
        if (sdkParams == null) {
            sdkParams = new MLSDKParams(activity);
        }
        if (sharedPreferences == null) {
            sharedPreferences = activity.getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
        }
        // Counted once per instance: the first init adds one to the stored count (4 becomes 5),
        // and the re-entries after consent or permission leave it alone.
        if (vists == 0) {
            vists = sharedPreferences.getInt("vists", 0) + 1;
            sharedPreferences.edit().putInt("vists", vists).commit();
        }
        if (!sharedPreferences.getBoolean("isAllowService", false)) {
            showServiceDialog();
            return;
        }
        if (!permissionChecked) {
            // The request is skipped when the permission is already granted or the ismoguang flag
            // is true, and in either case the step counts as passed.
            if (!PermissionManager.checkBasePermission(activity) && !sharedPreferences.getBoolean("ismoguang", false)) {
                PermissionManager.requestBasePermission(activity, new StoragePermissionCallback(this));
                return;
            }
            permissionChecked = true;
        }
        new InitRequestTask(this).execute();
    }

    private void showServiceDialog() {
        // Not cancelable, so only the agree button moves on; the two page buttons get null
        // listeners here and are replaced below.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("服务协议和隐私政策")
                .setMessage("请您仔细阅读《服务协议》和《隐私政策》，点击“同意”即表示您已阅读并同意全部条款。")
                .setCancelable(false)
                .setPositiveButton("同意", new AllowServiceClickListener(this))
                .setNeutralButton("服务协议", null)
                .setNegativeButton("隐私政策", null)
                .show();
        // Set on the buttons themselves, so that the pages open and the dialog stays up.
        final UserAgreementClickListener agreement = new UserAgreementClickListener(this);
        final PrivacyPolicyClickListener privacy = new PrivacyPolicyClickListener(this);
        // getButton returns the buttons only after show(), so these listeners must be set after
        // it.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreement.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacy.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });
    }

    static void markPermissionChecked(MLSDK sdk) {
        sdk.permissionChecked = true;
    }

    /**
     * Explains a refused permission and asks for it again.
     */
    void customPerDialog(String msg) {
        new AlertDialog.Builder(context)
                .setTitle("权限申请")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("重新授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retrying reruns init from the top with the saved activity;
                        // permissionChecked is still false, so the request is made again.
                        init(context);
                    }
                })
                .show();
    }

    /**
     * A null or empty reply, a result other than 200, or JSON that fails to parse each report code
     * 2 to the listener.
     */
    void postInit(String respon) {
        if (respon == null || respon.equals("")) {
            onResult(2, "init fail");
            return;
        }
        try {
            JSONObject json = new JSONObject(respon);
            // getInt throws when result is missing or not a number, which lands in the catch as
            // "init fail" instead of the server's msg.
            if (json.getInt("result") != 200) {
                onResult(2, json.optString("msg"));
                return;
            }
            JSONObject data = json.getJSONObject("data");
            publicKey = data.optString("publicKey");
            String packageUrl = data.optString("packageUrl");
            // An update is offered only with a non-empty packageUrl and a strictly higher
            // versionCode: a server value of 12 against an installed 11 shows the dialog, while 11
            // against 11 goes on to the channel. A missing versionCode reads 0 and never triggers.
            if (packageUrl.length() > 0 && data.optInt("versionCode") > getVersionCode()) {
                showUpdateDialog(packageUrl);
                return;
            }
            initChannel();
        } catch (JSONException e) {
            e.printStackTrace();
            onResult(2, "init fail");
        }
    }

    /**
     * Any failure yields 0, which makes any positive server versionCode count as newer.
     */
    private int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private void showUpdateDialog(String packageUrl) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("有新版本可以更新，是否现在更新？")
                .setCancelable(false)
                .setPositiveButton("更新", new UpdateClickListener(this, packageUrl))
                .setNegativeButton("稍后", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initChannel();
                    }
                })
                .show();
    }

    private void initChannel() {
        ManweiSDK.getInstance().initSDK(context, sdkParams);
    }

    /**
     * Codes reach only the listener; with none set they are dropped. The codes seen here are 2 for
     * an init failure and 8 for logout.
     */
    public void onResult(int code, String msg) {
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    /**
     * Hands the channel's login map to the game, then verifies it with the server.
     */
    public void onLoginResult(Map map) {
        // The game sees the map before it is verified; the token check runs whether or not a
        // listener is set.
        if (listener != null) {
            listener.onLoginResult(map);
        }
        new TokenVerifyTask(this).execute(map);
    }

    /**
     * The token is stored before the game is told, so getAccessToken already holds it inside
     * onAuthResult. A failed check leaves any earlier token in place, and the channel gets no
     * answer.
     */
    static void onAuthResult(MLSDK sdk, MelreDorToken token) {
        if (token.isSuc()) {
            sdk.accessToken = token.getToken();
        }
        if (sdk.listener != null) {
            sdk.listener.onAuthResult(token);
        }
        if (token.isSuc()) {
            ManweiSDK.getInstance().loginResponse(token.getData());
        }
    }

    /**
     * Ends the session: the access token goes, and so does the floating ball.
     */
    public void logout() {
        accessToken = null;
        FloatingView floatingView = FloatingView.get(context);
        // Removed only when a ball view exists, so a second logout, or one before the ball was
        // shown, removes nothing.
        if (floatingView.getView() != null) {
            floatingView.remove();
        }
    }

    public void onLogout() {
        if (listener != null) {
            listener.onLogout();
        }
    }

    public void showAccountCenter() {
        runOnMainThread(new FloatingHolder(this));
    }

    public void setSDKListener(MelreDorListener listener) {
        this.listener = listener;
    }

    /**
     * One callback is held; a second call replaces the first, and until one is set the lifecycle
     * calls below do nothing.
     */
    public void setActivityCallback(MLActivityCallbackAdapter callback) {
        this.activityCallback = callback;
    }

    public void onCreate() {
        if (activityCallback != null) {
            activityCallback.onCreate();
        }
    }

    public void onStart() {
        if (activityCallback != null) {
            activityCallback.onStart();
        }
    }

    public void onResume() {
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onStop() {
        if (activityCallback != null) {
            activityCallback.onStop();
        }
    }

    public void onRestart() {
        if (activityCallback != null) {
            activityCallback.onRestart();
        }
    }

    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) {
            activityCallback.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallback != null) {
            activityCallback.onConfigurationChanged(newConfig);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission result goes to PermissionManager whether or not a callback is set; only
        // the channel callback is optional.
        PermissionManager.onRequestPermissionsResult(requestCode, grantResults);
        if (activityCallback != null) {
            activityCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this returns; from any other thread
        // it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Needs init to have run, because sharedPreferences is created there.
     */
    public void setCache(String key, String value) {
        sharedPreferences.edit().putString(key, value).commit();
    }

    public String getCache(String key) {
        return sharedPreferences.getString(key, "");
    }

    public MLSDKParams getSDKParams() {
        return sdkParams;
    }

    public String getMainURL() {
        // A missing ML_MAIN_URL gives an empty string, so request URLs become bare paths such as
        // /payment/pay/order.
        String url = sdkParams.getString("ML_MAIN_URL");
        return url == null ? "" : url;
    }

    public String getAppKey() {
        return sdkParams.getString("ML_APPKEY");
    }

    public int getCurrChannel() {
        return sdkParams.getInt("ML_CHANNEL");
    }

    public String getCurrChannelBid() {
        return getBid();
    }

    public String getBid() {
        return sdkParams.getString("ML_BID");
    }

    public boolean isOverseasChannel() {
        return Boolean.parseBoolean(sdkParams.getString("ML_OVERSEAS"));
    }

    public Activity getContext() {
        return context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public Application getApplication() {
        return context.getApplication();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public int getVists() {
        return vists;
    }

    public String getImei(Context ctx) {
        // The IMEI is tried first, and an exception or an empty value falls back to the Android
        // ID. The result is cached, so ctx is used only until a non-empty id is found; an empty
        // result means the next call tries again.
        if (StringUtils.isNullorEmpty(imei)) {
            try {
                imei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            } catch (Exception e) {
                imei = null;
            }
            if (StringUtils.isNullorEmpty(imei)) {
                imei = MLSDKTools.getAndroidID(ctx);
            }
        }
        return imei;
    }

    public String getOAID() {
        return PhoneIUtils.getMsaId();
    }

    /**
     * No advertising-id service runs beside this SDK, so there is none to give.
     */
    public String getAdVertisingID(Context ctx) {
        return "";
    }
}
