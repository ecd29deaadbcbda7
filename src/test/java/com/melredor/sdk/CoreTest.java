/*
 * Covers SDK start-up around the game's launch: the consent dialog, a refused READ_PHONE_STATE,
 * the signed /v2/init call, the update prompt, failing inits, lifecycle calls reaching AppLog, and
 * the request signature. Every test starts from GameHarness.reset. Most then store consent, launch
 * the game and wait for the Login screen as the sign that init finished. dialog waits for a
 * showing AlertDialog, and settings reaches the SDK's private Properties so a test can change
 * configuration after it was loaded.
 */
package com.melredor.sdk;

import static com.ixlerex.tzchannellibrary.GameHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.melredor.NetMessageActivity;
import com.melredor.sdk.utils.MLHttpUtils;
import com.ralvenor.tzlibrary.utils.CertifiUtils;
import com.solnomex.account.Login;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};

    @Before
    public void setUp() throws Exception {
        reset();
    }

    private static AlertDialog dialog() {
        // Runs the main looper until the latest AlertDialog exists and is showing, failing after
        // await's 15 seconds.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Properties settings() throws Exception {
        Field props = MLSDKParams.class.getDeclaredField("props");
        props.setAccessible(true);
        // Returns the field's own Properties object, so setProperty on it changes what the SDK
        // reads from then on.
        return (Properties) props.get(MLSDK.getInstance().getSDKParams());
    }

    @Test
    public void firstLaunchAsksConsentAndItsPagesLeaveTheDialogUp() throws Exception {
        // The permission is granted but no consent is stored, so the consent dialog is the one
        // thing holding init.
        shadowOf(app()).grantPermissions(PHONE);
        launchGame();
        AlertDialog consent = dialog();
        // Neutral opens the service agreement and negative the privacy-policy page; neither closes
        // the dialog, as checked below.
        consent.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        NetMessageActivity page = started(NetMessageActivity.class);
        assertEquals("http://127.0.0.1:18765/v3/uc/agreement?bar=0", loadedUrl(page));
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        page = started(NetMessageActivity.class);
        assertEquals("隐私政策", page.getTitle());
        assertTrue(consent.isShowing());

        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(Login.class);
        // reset clears the SDK's static fields but not shared preferences, so this second launch
        // finds consent stored and goes straight to Login; the latest dialog is still the first
        // one, so no new one was shown.
        reset();
        launchGame();
        started(Login.class);
        assertSame(consent, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refusedPermissionIsExplainedAndAskedAgain() {
        consentGiven();
        shadowOf(app()).denyPermissions(PHONE);
        Game game = launchGame();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(game, false);
        AlertDialog explain = dialog();
        assertTrue(shadowOf(explain).getMessage().toString().startsWith("读写设备码是必要的权限"));
        // Kept to show that the positive button makes a fresh permission request instead of
        // leaving the old one as the last.
        Object first = shadowOf(game).getLastRequestedPermission();
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, shadowOf(game).getLastRequestedPermission());
        answerPermission(game, true);
        started(Login.class);
    }

    @Test
    public void withTheFlagARefusalIsStoredAndInitGoesOn() throws Exception {
        consentGiven();
        shadowOf(app()).denyPermissions(PHONE);
        Game game = launchGame();
        // Set after launch but before the answer, through the live Properties, so the refusal is
        // handled with the flag on.
        settings().setProperty("ML_IS_SLMOGUANG", "true");
        answerPermission(game, false);
        started(Login.class);
        assertTrue(app().getSharedPreferences("AccountVists", 0).getBoolean("ismoguang", false));
    }

    @Test
    public void signedInitInitsTheChannelAndOpensLogin() {
        consentGiven();
        launchGame();
        started(Login.class);
        // The server keeps requests across tests, so only the last /v2/init entry is this
        // launch's.
        Map<String, String> init = server.received("/v2/init").get(server.received("/v2/init").size() - 1);
        assertEquals("1001", init.get("channelId"));
        assertNotNull(MLSDK.getInstance().getPublicKey());
    }

    @Test
    public void newerPackageAsksToUpdate() throws Exception {
        consentGiven();
        // The server now offers package version 2; the finally block sets it back so other tests
        // sharing the server see no update.
        server.setPackage(2, "http://127.0.0.1:18765/game.apk");
        try {
            Game game = launchGame();
            AlertDialog update = dialog();
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent view = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://127.0.0.1:18765/game.apk", view.getDataString());

            reset();
            launchGame();
            // After reset the prompt shows again; the negative button skips the update and init
            // goes on to Login.
            dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            started(Login.class);
        } finally {
            server.setPackage(0, null);
        }
    }

    @Test
    public void refusedInitToastsFailure() throws Exception {
        consentGiven();
        launchGame();
        started(Login.class);
        // The server was started with the configured ML_APPKEY, so after swapping the key a fresh
        // init must end in the failure toast.
        settings().setProperty("ML_APPKEY", "wrong");
        ShadowToast.reset();
        MLSDK.getInstance().init(MLSDK.getInstance().getContext());
        await(() -> "初始化失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void postInitFailsOnNoOrBadReply() {
        consentGiven();
        launchGame();
        started(Login.class);
        // No reply, an empty one, non-JSON and a JSON reply with result 500 must each end in the
        // failure toast; the toast is reset each round so an earlier one can't satisfy the wait.
        for (String reply : new String[]{null, "", "<html>", "{\"result\":500,\"msg\":\"busy\"}"}) {
            ShadowToast.reset();
            MLSDK.getInstance().postInit(reply);
            await(() -> "初始化失败".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void lifecycleReachesTheChannel() {
        consentGiven();
        launchGame();
        started(Login.class);
        gameController.pause();
        assertFalse(AppLog.resumed);
        gameController.resume();
        assertTrue(AppLog.resumed);
    }

    @Test
    public void signCoversParamsAndAppHeadersOnly() {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", null);
        Map<String, String> headers = new HashMap<>();
        headers.put("X-App-Time", "5");
        headers.put("X-App-Sign", "old");
        headers.put("Accept", "x");
        // Traced: params in key order, with null as empty, give a=&b=2. X-App-Time joins
        // lower-cased as x-app-time=5, X-App-Sign and Accept are left out, and &key is appended
        // before MD5.
        assertEquals(CertifiUtils.md5("a=&b=2&x-app-time=5&key"), MLHttpUtils.Sign(params, headers, "key"));
    }
}
