package com.solnomex.account;

import static android.os.Looper.getMainLooper;
import static com.ixlerex.tzchannellibrary.GameHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.ResourceHelper;

import java.time.Duration;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void setUp() throws Exception {
        reset();
        consentGiven();
    }

    private static void type(Activity act, String id, String text) {
        ((TextView) view(act, id)).setText(text);
    }

    private static void logIn(Login login, String name, String password) {
        type(login, "edt_general_name", name);
        type(login, "edt_psw", password);
        view(login, "btn_login").performClick();
    }

    private static void cancel(Dialog dialog) {
        dialog.findViewById(ResourceHelper.getIdentifier(app(), "R.id.ml_loading_cancel")).performClick();
    }

    private static int sent(String path) {
        return server.received(path).size();
    }

    /** Launch and log in with the auto-login box on, so that a refresh token is saved. */
    private static Game loggedInWithAutoLogin(String password) {
        String name = newAccount(password);
        Game game = launchGame();
        Login login = started(Login.class);
        view(login, "btn_select2").performClick();
        logIn(login, name, password);
        await(() -> game.token != null);
        return game;
    }

    /** A new launch of the game: the SDK's static state is gone, the saved preferences stay. */
    private static Game relaunch() throws Exception {
        reset();
        return launchGame();
    }

    @Test
    public void loginChecksInputThenAsksTheServer() {
        String name = newAccount("right1");
        Game game = launchGame();
        Login login = started(Login.class);
        int before = sent("/user/Login");
        logIn(login, "", "");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        logIn(login, name, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        logIn(login, "player1", "right1");
        assertEquals("请输入正确的手机号或邮箱", ShadowToast.getTextOfLatestToast());
        logIn(login, name, "wrong1");
        await(() -> ShadowToast.showedToast("账号或密码错误"));
        assertTrue(ShadowToast.showedToast("登录失败"));
        assertEquals(before + 1, sent("/user/Login"));
        assertFalse(login.isFinishing());
        logIn(login, name, "right1");
        await(() -> game.token != null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void registeringLogsTheNewAccountIn() {
        Game game = launchGame();
        view(started(Login.class), "btn_toregist").performClick();
        started(GeneralRegist.class).onBackPressed();
        view(started(Login.class), "btn_toregist").performClick();
        GeneralRegist regist = started(GeneralRegist.class);
        type(regist, "edt_regist_name", newAccount("taken1"));
        type(regist, "edt_regist_psw", "pw1234");
        view(regist, "btn_regist").performClick();
        await(() -> ShadowToast.showedToast("账号已存在"));
        String name = "p" + System.nanoTime() + "@mail.com";
        type(regist, "edt_regist_name", name);
        view(regist, "btn_regist").performClick();
        Login login = started(Login.class);
        assertEquals(name, ((TextView) view(login, "edt_general_name")).getText().toString());
        await(() -> game.token != null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void changedPasswordReplacesTheOldOne() {
        String name = newAccount("old111");
        Game game = launchGame();
        Login login = started(Login.class);
        view(login, "btn_modify_pw").performClick();
        assertFalse(login.isFinishing());
        started(Bcmm.class).onBackPressed();
        login = started(Login.class);
        view(login, "btn_forgetmm").performClick();
        assertTrue(login.isFinishing());
        Bcmm bcmm = started(Bcmm.class);
        type(bcmm, "edt_bcmm_name", name);
        type(bcmm, "edt_bcmm_old_psw", "wrong1");
        type(bcmm, "edt_bcmm_new_psw", "new222");
        view(bcmm, "btn_bcmm_submit").performClick();
        await(() -> ShadowToast.showedToast("账号或密码错误"));
        type(bcmm, "edt_bcmm_old_psw", "old111");
        view(bcmm, "btn_bcmm_submit").performClick();
        login = started(Login.class);
        assertTrue(ShadowToast.showedToast("密码修改成功"));
        logIn(login, name, "old111");
        await(() -> ShadowToast.showedToast("登录失败"));
        logIn(login, name, "new222");
        await(() -> game.token != null);
    }

    @Test
    public void boxesAndAutoLoginOfTheLoginScreen() throws Exception {
        String name = newAccount("box111");
        Game game = launchGame();
        Login login = started(Login.class);
        SharedPreferences prefs = app().getSharedPreferences("AccountInfo", 0);
        view(login, "ml_login_btn_sel_service").performClick();
        assertFalse(view(login, "btn_login").isEnabled());
        view(login, "ml_login_btn_sel_service").performClick();
        assertTrue(view(login, "btn_login").isEnabled());
        view(login, "btn_select2").performClick();
        view(login, "btn_select1").performClick();
        assertFalse(prefs.getBoolean("flag2", true));
        view(login, "btn_select2").performClick();
        assertFalse(prefs.getBoolean("flag2", true));
        view(login, "btn_select1").performClick();
        view(login, "btn_select2").performClick();
        logIn(login, name, "box111");
        await(() -> game.token != null);
        // After a logout the Login screen opens filled in and logs in by itself
        game.token = null;
        IXLEREX.getInstance().LogOut(game);
        IXLEREX.getInstance().Login(game);
        login = started(Login.class);
        assertEquals("box111", ((TextView) view(login, "edt_psw")).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        await(() -> game.token != null);
        // The dialog's cancel stops it
        int before = sent("/user/Login");
        IXLEREX.getInstance().LogOut(game);
        IXLEREX.getInstance().Login(game);
        login = started(Login.class);
        cancel(ShadowDialog.getLatestDialog());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(500);
        assertEquals(before, sent("/user/Login"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void refreshTokenLogsInOnTheNextLaunch() throws Exception {
        loggedInWithAutoLogin("auto11");
        int before = sent("/user/AutoLogin");
        Game second = relaunch();
        await(() -> second.token != null);
        assertEquals(before + 1, sent("/user/AutoLogin"));
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertNotEquals(Login.class.getName(), i.getComponent().getClassName());
        }
        // After a logout the Login screen opens (its own auto-login is cancelled here)
        IXLEREX.getInstance().LogOut(second);
        IXLEREX.getInstance().Login(second);
        started(Login.class);
        cancel(ShadowDialog.getLatestDialog());
        // Its cancel on the next launch turns auto-login off for the launch after
        Dialog old = MelreDor.loadingDialog;
        Game third = relaunch();
        await(() -> MelreDor.loadingDialog != old);
        cancel(MelreDor.loadingDialog);
        await(() -> third.token != null);
        relaunch();
        started(Login.class);
        // A refused token opens the Login screen
        app().getSharedPreferences("AccountInfo", 0).edit().putBoolean("bAutoLogin", true)
                .putString("refreshToken", "expired").commit();
        relaunch();
        started(Login.class);
    }

    @Test
    public void autoLoginHandsOnItsTypeAndABadReplyOpensLogin() throws Exception {
        Game game = loggedInWithAutoLogin("auto22");
        JSONObject[] got = new JSONObject[1];
        OnLoginListener listener = new OnLoginListener() {
            public void onSuccess(JSONObject values) { got[0] = values; }
            public void onFailure(int code) { }
        };
        MelreDor.isFirstRun = true;
        MelreDor.Login(game, listener);
        await(() -> got[0] != null);
        assertEquals("phone", got[0].optString("loginType"));
        // A server that answers with no JSON (here a 404 page)
        ((Properties) ReflectionHelpers.getField(MLSDK.getInstance().getSDKParams(), "props"))
                .setProperty("ML_MAIN_URL", MLSDK.getInstance().getMainURL() + "/gone");
        MelreDor.isFirstRun = true;
        MelreDor.Login(game, listener);
        started(Login.class);
    }

    @Test
    public void linksOpenTheirPages() {
        launchGame();
        Login login = started(Login.class);
        String[][] links = {{"btn_log_user_service", "/v3/uc/service"},
                {"ml_login_btn_sel_service_fw", "/v3/uc/agreement?bar=0"},
                {"ml_login_btn_sel_service_pra", "/v3/uc/privacy?bar=0"}};
        for (String[] link : links) {
            view(login, link[0]).performClick();
            ServiceGame page = started(ServiceGame.class);
            assertEquals(MLSDK.getInstance().getMainURL() + link[1], loadedUrl(page));
        }
    }
}
