/*
 * Exercises the channel layer that IXLEREX and ManweiSDK put between the game and the server. It
 * covers paying with its order poll and report, role events, the exit dialog, logout and a second
 * login, login before init, registration on first login, goods issue, the recharge limit per bid,
 * purchase analytics and the poll giving up. Results are read from the GameServer's recorded
 * requests through count, and from the ManweiSDK log tag through logged. pollRound finds the poll
 * thread by its stack and interrupts its sleep, so polling rounds come on demand rather than by
 * timer.
 */
package com.melredor.sdk.solnomex;

import static com.ixlerex.tzchannellibrary.GameHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.bytedance.applog.AppLog;
import com.ixlerex.tzchannellibrary.ixlerex.listener.ISDKListener;
import com.ixlerex.tzchannellibrary.main.IXLEREX;
import com.melredor.NetMessageActivity;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;
import com.solnomex.account.Login;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    @Before
    public void setUp() throws Exception {
        reset();
    }

    @After
    public void pingsBack() {
        // firstPing and nextPing are static and one test sets them to 0; restoring 180000 and
        // 40000 after each test stops that from carrying over.
        ManweiSDK.firstPing = 180000;
        ManweiSDK.nextPing = 40000;
    }

    @Test
    public void payOpensThePageAndReportsOncePaid() {
        Game game = loggedIn();
        // Malformed JSON comes first; the single order counted below shows it created none.
        IXLEREX.getInstance().pay(game, "{bad");
        IXLEREX.getInstance().pay(game, "{\"productId\":\"g1\",\"productName\":\"元宝\",\"price\":600,\"roleID\":\"r1\",\"serverID\":\"s1\"}");
        NetMessageActivity page = started(NetMessageActivity.class);
        String order = server.lastOrderId();
        assertTrue(page.getIntent().getStringExtra("url").endsWith("/payment/pay/page?orderId=" + order));
        assertEquals(1, count("/payment/pay/order", "accessToken", MLSDK.getInstance().getAccessToken()));
        // Round 1 runs before payment; after markPaid, round 2 sees the order paid and exactly one
        // report follows.
        pollRound(order, 1);
        server.markPaid(order);
        pollRound(order, 2);
        await(() -> count("/payment/pay/report", "orderId", order) > 0);
        assertEquals(1, count("/payment/pay/report", "orderId", order));
    }

    @Test
    public void roleDataReachesTheChannel() {
        Game game = loggedIn();
        IXLEREX.getInstance().roleUpgrade(game, "{\"role_id\":\"r1\",\"level\":\"9\"}");
        IXLEREX.getInstance().reportUserData(game, "{\"is_reg\":1,\"role_id\":\"r1\"}");
        IXLEREX.getInstance().reportUserData(game, "{\"is_reg\":0,\"role_id\":\"r1\"}");
        // is_reg 1 logs createRole then enterGame, while is_reg 0 logs enterGame alone.
        assertEquals(Arrays.asList("upgrade", "createRole", "enterGame", "enterGame"), logged("eventName:"));
    }

    @Test
    public void backAsksBeforeExit() {
        Game game = loggedIn();
        IXLEREX.getInstance().reportUserData(game, "{\"is_reg\":0,\"role_id\":\"r7\"}");
        game.onBackPressed();
        // The positive button keeps the game running and the neutral one finishes it; exitGame
        // carries r7, the role from the last reportUserData.
        click(DialogInterface.BUTTON_POSITIVE, "再玩一会");
        assertFalse(game.isFinishing());
        game.onBackPressed();
        click(DialogInterface.BUTTON_NEUTRAL, "一会再玩");
        assertTrue(game.isFinishing());
        assertEquals(Arrays.asList("enterGame", "exitGame"), logged("eventName:"));
        assertEquals(Arrays.asList("r7", "r7"), logged("roleId:"));
    }

    @Test
    public void logoutEndsTheSessionAndLoginWorksAgain() {
        Game game = loggedIn();
        assertNotNull(AppLog.userUniqueID);
        IXLEREX.getInstance().LogOut(game);
        assertNull(MLSDK.getInstance().getAccessToken());
        assertNull(AppLog.userUniqueID);
        // Cleared so the wait below can only end on the new login's token.
        game.token = null;
        IXLEREX.getInstance().Login(game);
        Login login = started(Login.class);
        ((EditText) view(login, "edt_general_name")).setText(newAccount("secret2"));
        ((EditText) view(login, "edt_psw")).setText("secret2");
        view(login, "btn_login").performClick();
        await(() -> game.token != null);
        assertEquals(game.token, MLSDK.getInstance().getAccessToken());
    }

    @Test
    public void loginBeforeInitInitsWithTheGamesActivity() {
        // consentGiven is not called here, so launch stops at the consent dialog; login() must
        // init by itself before Login opens.
        launchGame(); // first launch: the consent dialog holds the init
        ManweiSDK.getInstance().login();
        assertTrue(ManweiSDK.getInstance().isInited());
        started(Login.class);
    }

    @Test
    public void firstLoginRecordsRegistrationAndRefreshesPayData() {
        // Zero delays let the tfuserdata refresh after login run without waiting.
        ManweiSDK.firstPing = 0;
        ManweiSDK.nextPing = 0;
        // A baseline, since the server keeps events from earlier tests.
        int registers = count("/log/event", "eventName", "logRegister");
        Game game = loggedIn();
        SharedPreferences prefs = game.getSharedPreferences("AccountVists", 0);
        // registerTime is stored as today's date read as a yyyyMMdd number.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), "" + prefs.getInt("registerTime", 0));
        assertEquals(Arrays.asList("register:phone:true"), AppLog.events);
        await(() -> count("/log/event", "eventName", "logRegister") > registers);
        // Charge1 appears once the tfuserdata reply is stored, and exactly one such request is
        // made for this token.
        await(() -> prefs.contains("Charge1"));
        assertEquals(1, count("/Adm/IData/API/tfuserdata", "accessToken", game.token));
    }

    @Test
    public void goodsIssueReachesTheGame() {
        String[] got = new String[1];
        IXLEREX.getInstance().setListener((ISDKListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ISDKListener.class}, (proxy, m, args) -> got[0] = m.getName() + ":" + args[1]));
        assertTrue(IXLEREX.getInstance().goodsLssue("5"));
        assertEquals("goodsLssue:5", got[0]);
    }

    @Test
    public void leiChongLimitComesFromTheBid() {
        // Only the bid with sbxg12 and a trailing part gets 1200; without the number, without the
        // trailing part, or for another bid, the limit is 1000.
        assertEquals(1000, ManweiSDK.getLeiChongPrice("1001_demo"));
        assertEquals(1200, ManweiSDK.getLeiChongPrice("1001_sbxg12_a"));
        assertEquals(1000, ManweiSDK.getLeiChongPrice("1001_sbxg_a"));
        assertEquals(1000, ManweiSDK.getLeiChongPrice("1001_sbxg12"));
    }

    @Test
    public void paidOrdersReachAnalyticsByBid() throws Exception {
        ManweiSDK m = inited();
        SharedPreferences prefs = app().getSharedPreferences("AccountVists", 0);
        ManweiSDK.channel_UserId = "u1";
        m.extOrderId = "E1";
        // The amount "1200" shows up as 12 in the expected purchase:g1:12 event.
        String paid = new JSONObject().put("result", 200).put("data", new JSONObject().put("data",
                new JSONObject().put("productId", "g1").put("amount", "1200").toString())).toString();
        // With isServcePayReport true, as reset leaves it, the paid order goes to
        // /payment/pay/report and AppLog gets nothing.
        m.dealPayResult(paid);
        await(() -> count("/payment/pay/report", "orderId", "E1") == 1);
        assertTrue(AppLog.events.isEmpty());

        // From here on, whether the purchase reaches AppLog depends on the bid and the stored
        // data.
        ManweiSDK.isServcePayReport = false;
        assertTrue(reported(m, "1001_sbhx_1", paid));
        // For this bid, Charge1 1500 lets the event through and 500 holds it back.
        prefs.edit().putInt("Charge1", 1500).commit();
        assertTrue(reported(m, "1001_sbxg10_a", paid));
        prefs.edit().putInt("Charge1", 500).commit();
        int sixes = server.received("/Adm/IData/API/tfuserdata").size();
        assertFalse(reported(m, "1001_sbxg10_a", paid));
        // Advancing the main looper by 80 s lets the next scheduled tfuserdata request fire,
        // counted against sixes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        await(() -> server.received("/Adm/IData/API/tfuserdata").size() > sixes);
        // Charge1 900 still holds the purchase back; 1100 releases it as purchase:g1:12.
        m.dealSixTTData(true, "{\"result\":200,\"data\":{\"Charge1\":900}}");
        assertTrue(AppLog.events.isEmpty());
        m.dealSixTTData(true, "{\"result\":200,\"data\":{\"Charge1\":1100}}");
        assertEquals(Arrays.asList("purchase:g1:12"), AppLog.events);

        // For 1001_demo the stored payReport decides: "true" reports and "false" does not. An
        // empty value reports nothing at once, but the event arrives later and payReport is stored
        // as "true".
        prefs.edit().putString("payReport", "true").commit();
        assertTrue(reported(m, "1001_demo", paid));
        prefs.edit().putString("payReport", "false").commit();
        assertFalse(reported(m, "1001_demo", paid));
        prefs.edit().putString("payReport", "").commit();
        assertFalse(reported(m, "1001_demo", paid));
        await(() -> AppLog.events.contains("purchase:g1:12"));
        assertEquals("true", prefs.getString("payReport", ""));

        AppLog.events.clear();
        // No reply and result 500 leave payReport alone; IsDeduct true stores "false" and sends no
        // event.
        m.dealTTData(null);
        m.dealTTData("{\"result\":500}");
        assertEquals("true", prefs.getString("payReport", ""));
        m.dealTTData("{\"result\":200,\"data\":{\"IsDeduct\":true}}");
        assertEquals("false", prefs.getString("payReport", ""));
        assertTrue(AppLog.events.isEmpty());
    }

    @Test
    public void pollDropsOrdersAfter25Tries() {
        ManweiSDK m = inited();
        for (String id : new String[]{"lost1", "lost2"}) {
            MLPayParams p = new MLPayParams();
            p.setOrderID(id);
            m.checkOrder(p); // only the first starts the poll
        }
        // Each round interrupts the sleep and waits for lost2's nth check; both orders are asked
        // about in every round.
        for (int n = 1; n <= 25; n++) {
            pollRound("lost2", n);
        }
        // After 25 tries the list empties, the poll thread ends, and each order was asked about
        // exactly 25 times.
        await(() -> m.list.isEmpty());
        assertNull(pollThread());
        assertEquals(25, count("/payment/pay/checkorder", "orderId", "lost1"));
        assertEquals(25, count("/payment/pay/checkorder", "orderId", "lost2"));
    }

    private static ManweiSDK inited() {
        consentGiven();
        launchGame();
        await(() -> ManweiSDK.getInstance().isInited());
        return ManweiSDK.getInstance();
    }

    /**
     * Sets ML_BID in the live Properties, then reports whether dealPayResult added the purchase
     * event straight away.
     */
    private static boolean reported(ManweiSDK m, String bid, String paid) throws Exception {
        Field f = MLSDKParams.class.getDeclaredField("props");
        f.setAccessible(true);
        ((Properties) f.get(MLSDK.getInstance().getSDKParams())).setProperty("ML_BID", bid);
        AppLog.events.clear();
        m.dealPayResult(paid);
        return AppLog.events.contains("purchase:g1:12");
    }

    private static void click(int which, String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the label first makes the test fail if the dialog's buttons are swapped.
        assertEquals(text, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> logged(String prefix) {
        return ShadowLog.getLogsForTag("ManweiSDK").stream().filter(l -> l.msg.startsWith(prefix))
                .map(l -> l.msg.substring(prefix.length())).collect(Collectors.toList());
    }

    private static int count(String path, String key, String value) {
        // value.equals leaves out entries that lack the key without a null check.
        return (int) server.received(path).stream().filter(p -> value.equals(p.get(key))).count();
    }

    /** Wakes the order poll from its sleep and waits until it has asked for the order n times. */
    private static void pollRound(String order, int n) {
        await(() -> pollThread() != null);
        pollThread().interrupt();
        await(() -> count("/payment/pay/checkorder", "orderId", order) >= n);
    }

    private static Thread pollThread() {
        // A thread matches when its top frame is a sleep method and any frame's class name starts
        // with ManweiSDK's, which takes in its nested classes; the result is null when no such
        // thread is sleeping.
        return Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getValue().length > 0
                && e.getValue()[0].getMethodName().startsWith("sleep")
                && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(ManweiSDK.class.getName())))
                .map(e -> e.getKey()).findFirst().orElse(null);
    }
}
