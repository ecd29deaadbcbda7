package com.ixlerex.tzchannellibrary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.bytedance.applog.AppLog;
import com.ixlerex.tzchannellibrary.main.SDKBaseActivity;
import com.melredor.sdk.utils.ResourceHelper;
import com.solnomex.account.Login;

import gameserver.GameServer;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.Collections;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the tests: the stand-in server, a clean SDK per test, and starting the
 * activities the code asks for.
 */
public final class GameHarness {
    public static GameServer server;
    public static ActivityController<Game> gameController;
    private static int accounts;

    /** The game's activity; it keeps what the SDK reports to the game. */
    public static class Game extends SDKBaseActivity {
        public String token;

        @Override
        public void LoginSuccess(String player_id, String player_token, String sdk_info) {
            token = player_token;
        }
    }

    /** Starts the stand-in server once and clears the state the SDK keeps in static fields. */
    public static void reset() throws Exception {
        if (server == null) {
            Properties settings = new Properties();
            try (FileInputStream in = new FileInputStream("src/main/assets/ml_developer_config.properties")) {
                settings.load(in);
            }
            server = new GameServer(URI.create(settings.getProperty("ML_MAIN_URL")).getPort(), settings.getProperty("ML_APPKEY"));
            server.start();
        }
        for (String name : new String[]{"com.melredor.sdk.MLSDK", "com.melredor.MelreDorSDK", "com.melredor.MelreDorUser",
                "com.melredor.MelreDorPay", "com.melredor.sdk.solnomex.ManweiSDK", "com.ixlerex.tzchannellibrary.main.IXLEREX",
                "com.melredor.sdk.ball.FloatingView", "com.solnomex.account.MelreDor"}) {
            setStatic(Class.forName(name), "instance", null);
        }
        setStatic(Class.forName("com.solnomex.account.MelreDor"), "isFirstRun", true);
        setStatic(Class.forName("com.solnomex.account.MelreDor"), "preferences", null);
        setStatic(Class.forName("com.melredor.sdk.solnomex.ManweiSDK"), "isContainTouTiao", false);
        setStatic(Class.forName("com.melredor.sdk.solnomex.ManweiSDK"), "isServcePayReport", true);
        AppLog.events.clear();
        AppLog.userUniqueID = null;
    }

    public static void setStatic(Class<?> cls, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** As on every launch after the first: consent given, device-id permission granted. */
    public static void consentGiven() {
        app().getSharedPreferences("AccountVists", 0).edit().putBoolean("isAllowService", true).commit();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Answers the activity's last permission request, as Android does. */
    public static void answerPermission(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (granted) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{granted ? 0 : -1});
        ReflectionHelpers.callInstanceMethod(activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, result));
    }

    public static Game launchGame() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), Game.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        gameController = Robolectric.buildActivity(Game.class).setup();
        return gameController.get();
    }

    /** Runs the main looper until the condition holds, while the SDK's threads do their work. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the code to start an activity of this class, and starts it as Android would. */
    public static <T extends Activity> T started(Class<T> cls) {
        final Intent[] found = new Intent[1];
        await(() -> {
            Intent intent = shadowOf(app()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    public static <T extends android.view.View> T view(Activity activity, String id) {
        return activity.findViewById(ResourceHelper.getIdentifier(activity, "R.id." + id));
    }

    /** The page a NetMessageActivity (or ServiceGame) shows. */
    public static String loadedUrl(Activity page) {
        return shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }

    /** A new account on the server, named like a phone number. */
    public static String newAccount(String password) {
        String name = "1380000" + String.format("%04d", ++accounts);
        server.addAccount(name, password);
        return name;
    }

    /** Launch, init, log in on the Login screen, and wait until the game has its token. */
    public static Game loggedIn() {
        consentGiven();
        String name = newAccount("secret1");
        Game game = launchGame();
        Login login = started(Login.class);
        ((EditText) view(login, "edt_general_name")).setText(name);
        ((EditText) view(login, "edt_psw")).setText("secret1");
        view(login, "btn_login").performClick();
        await(() -> game.token != null);
        return game;
    }
}
