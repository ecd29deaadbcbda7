/*
 * Checks the WeChat login button on the Login screen, and how WXEntryActivity.onResp turns WeChat
 * auth replies into a login. setUp gives each test a reset SDK with consent already stored, the
 * game launched and the Login screen open. installWeChat decides which branch the button takes: it
 * registers a com.tencent.mm package signed the way the WeChat SDK expects. The last test replays
 * replies through onResp and checks ManweiSDK's state and the /user/verify requests the GameServer
 * recorded.
 */
package com.ixlerex.tzchannellibrary.wxapi;

import static com.ixlerex.tzchannellibrary.GameHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.melredor.sdk.solnomex.ManweiSDK;
import com.solnomex.account.Login;
import com.solnomex.utils.MLSdkUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    Game game;
    Login login;

    @Before
    public void setUp() throws Exception {
        reset();
        // lastClickTime is static, so a click from an earlier test in the same JVM could fall
        // inside isFastClick's 1000 ms window; -1000 puts the previous click far enough back.
        setStatic(MLSdkUtils.class, "lastClickTime", -1000L);
        consentGiven();
        game = launchGame();
        login = started(Login.class);
    }

    /** WeChat as installed: signed with the certificate the WeChat SDK checks for. */
    static void installWeChat() throws Exception {
        // Read by reflection so the installed package carries exactly the signature string the
        // WeChat SDK itself holds.
        java.lang.reflect.Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) cert.get(null))};
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    @Test
    public void withoutWeChatOpensDownloadPage() {
        view(login, "btn_wx_login").performClick();
        assertEquals("未安裝微信,請安裝后重試", ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(login).getNextStartedActivity();
        // Without WeChat the button opens a browser view of the WeChat host instead, and Login
        // finishes in this branch too.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("weixin.qq.com", intent.getData().getHost());
        assertTrue(login.isFinishing());
    }

    @Test
    public void withWeChatSendsAuthRequest() throws Exception {
        installWeChat();
        view(login, "btn_wx_login").performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", intent.getStringExtra("_wxapi_sendauth_req_scope"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void grantedCodeLogsInDeniedDoesNot() throws Exception {
        installWeChat();
        view(login, "btn_wx_login").performClick();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // The two refusals come before ERR_OK, so isLogined is shown to stay false through them
        // and turn true only on the success.
        for (int err : new int[]{SendAuth.Resp.ErrCode.ERR_USER_CANCEL, SendAuth.Resp.ErrCode.ERR_AUTH_DENIED, SendAuth.Resp.ErrCode.ERR_OK}) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = err;
            // err == 0 picks out ERR_OK; only that reply gets a code starting with "granted",
            // which the verify check below looks for.
            resp.code = err == 0 ? "granted" + System.nanoTime() : "denied";
            entry.onResp(resp);
            assertEquals(err == 0, ManweiSDK.getInstance().isLogined());
        }
        await(() -> game.token != null);
        List<Map<String, String>> verify = server.received("/user/verify");
        // The server keeps requests from earlier tests, so only the last /user/verify entry
        // belongs to this login.
        Map<String, String> last = verify.get(verify.size() - 1);
        assertTrue(last.get("code").startsWith("granted"));
        assertEquals("1001_demo", last.get("solnomex"));
    }
}
