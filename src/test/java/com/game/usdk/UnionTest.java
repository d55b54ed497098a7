/*
 * Tests the union layer through the static calls the engine makes on UsdkActivity, working the
 * channel SDK's dialogs by resource-name lookups and reading the engine's side from
 * NativeCalls.calls, strings of the form name[args]. Each test starts the servers, resets the
 * statics a new process would have, builds AppActivity and idles; login() is the common path most
 * tests take first. SdkBackend and UnionBackend expose accounts, tokens, orders and reports, so
 * assertions read server state directly.
 */
package com.game.usdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainLooper.idle;
import static testsupport.MainLooper.waitFor;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.game.AppActivity;
import com.game.UsdkActivity;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.model.GameUser;
import com.game.usdk.platform.Platform;
import com.ixvilia.LoginDialog;
import com.ixvilia.RegisterDialog;
import com.ixvilia.SdkManager;
import com.ixvilia.bean.User;
import com.ixvilia.common.ServerUrls;
import com.ixvilia.pay.PayDialogFragment;
import com.ixvilia.util.SdkUtils;

import org.cocos2dx.lib.host.NativeCalls;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.SdkBackend;
import standin.server.StandInServers;
import standin.server.UnionBackend;

/**
 * The union layer as the engine drives it through UsdkActivity, with the channel SDK's screens
 * and the stand-in union and SDK backends.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionTest {

    /**
     * Seeded from the clock so the account names and order ids built from it differ from run to
     * run; each use increments it first.
     */
    private static int seq = (int) (System.nanoTime() % 100000);

    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        StandInServers.start();
        // The statics of a freshly started game process.
        NativeCalls.calls.clear();
        // Statics outlive one test's activity in the same JVM, so the values a fresh start has are
        // set back by hand.
        UsdkActivity.sdk_init_state = 1;
        UsdkActivity.sdk_pid = UsdkActivity.sdk_gid = UsdkActivity.sdk_token = "";
        ServerUrls.currentUser = null;
        SdkUtils.lastUserId = "";
        // The controller is kept for driving lifecycle steps later.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void awaitEngine(String call) throws InterruptedException {
        // Engine calls arrive from other threads after server replies, so this polls until the
        // exact string shows up.
        waitFor(() -> NativeCalls.calls.contains(call));
    }

    private View find(View root, String id) {
        // Channel views are found by resource name, resolved at run time.
        return root.findViewById(SdkUtils.getResourceId(id, "id", activity));
    }

    /** Types a new account into the channel's login screen and enters. */
    private String submitLogin() {
        String name = "union" + ++seq;
        // The account is registered with SdkBackend first, so the login typed below is one the
        // channel accepts; its uid is returned.
        String uid = SdkBackend.INSTANCE.addAccount(name, "pw", null);
        View dialog = LoginDialog.loginDialog.getWindow().getDecorView();
        ((EditText) find(dialog, "et_zhanghao")).setText(name);
        ((EditText) find(dialog, "et_mima")).setText("pw");
        ((CheckBox) find(dialog, "chAgree")).setChecked(true);
        // Agreement is checked before entering.
        find(dialog, "iv_intogame").performClick();
        return uid;
    }

    /** The game's login: the channel's screens, then the union backend's verification. */
    private String login() throws InterruptedException {
        // Login opens RegisterDialog; its account button leads on to the LoginDialog that
        // submitLogin fills in.
        UsdkActivity.login();
        idle();
        find(RegisterDialog.dialog.getWindow().getDecorView(), "iv_tangmenzhanghao").performClick();
        idle();
        String uid = submitLogin();
        // Login is complete only once the union backend has verified it and the engine has been
        // told.
        awaitEngine("nativeLoginSuccess[]");
        return uid;
    }

    private void role(int dataType, String roleName) {
        // Only dataType varies between callers; onlyRoleReports1002To1004ReachTheChannel shows
        // which types reach the channel.
        UsdkActivity.commitRoleData(dataType, "3", "狂放", "13", roleName, "帮", "2", 100, 30, 5000, "1", "2");
    }

    @Test
    public void initGivesTheConfiguredIdsAndNeedsASwitchAccountListener() {
        // The setup built in start() has moved the init state from the 1 set there to 0.
        assertEquals(0, UsdkActivity.getSDKInitState());
        assertEquals("23", UsdkActivity.getPID());
        assertEquals("2217", UsdkActivity.getGID());

        final List<String> told = new ArrayList<>();
        // With no switch-account listener, init fails with -1 at once: the assertion below needs
        // no waiting, and initSuccess is never called.
        GameUSDK.getInstance().setSwitchAccountListener(null);
        GameUSDK.getInstance().init(activity, new GameUInitListener() {
            public void initSuccess() {
                told.add("ok");
            }

            public void initFail(int code, String msg) {
                told.add("fail " + code);
            }
        });
        assertEquals(List.of("fail -1"), told);
    }

    @Test
    public void loginIsVerifiedByTheUnionBackend() throws Exception {
        String uid = login();
        // UnionBackend maps each token it issued to its uid.
        assertEquals(uid, UnionBackend.INSTANCE.tokens.get(UsdkActivity.getToken()));

        // A token the channel did not issue to the user, or a user it does not hold, is refused.
        SdkManager.getInstance().getCallBack().successLogin(new User("t", uid, "ghost", "ghost"));
        // A real uid under a name it does not have is refused with code 3.
        awaitEngine("nativeLoginFail[3, no such channel user]");
        // Cleared so that the next wait cannot be met by the message already there.
        NativeCalls.calls.clear();
        SdkManager.getInstance().getCallBack().successLogin(new User("t", "987654", "ghost", "ghost"));
        awaitEngine("nativeLoginFail[3, no such channel user]");
        // A channel failure of 3 reaches the engine through the main looper, hence the idle.
        SdkManager.getInstance().getCallBack().failed(3, null);
        idle();
        assertTrue(NativeCalls.calls.contains("nativeLoginFail[3, 登录取消]"));
    }

    @Test
    public void theUnionBackendRefusesAUserWithoutToken() throws Exception {
        final List<String> told = new ArrayList<>();
        GameUPlatformUser user = new GameUPlatformUser(activity);
        user.setPuid("42");
        ((Platform) PluginFactory.getInstance().initPlugin(1)).loginVerifyToken(activity, user, new GameULoginListener() {
            public void loginSuccess(GameUser u) {
                told.add(u.getToken());
            }

            public void loginFail(int code, String msg) {
                told.add(code + " " + msg);
            }
        });
        waitFor(() -> !told.isEmpty());
        assertEquals(List.of("1 puid and ptoken required"), told);
    }

    @Test
    public void logoutAndChannelSwitchClearTheToken() throws Exception {
        login();
        // Logout empties the token and tells the engine.
        UsdkActivity.logout();
        idle();
        assertEquals("", UsdkActivity.getToken());
        assertTrue(NativeCalls.calls.contains("nativeLogoutSuccess[]"));

        // The login screen the logout opened: another account there is a switch.
        submitLogin();
        // At least two logout messages are needed: the last one must come after the first.
        waitFor(() -> NativeCalls.calls.lastIndexOf("nativeLogoutSuccess[]") > NativeCalls.calls.indexOf("nativeLogoutSuccess[]"));
    }

    private PayDialogFragment awaitPayPage() throws InterruptedException {
        // The pay fragment is added with an empty tag; the page counts as open once its WebView
        // has loaded a URL.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("") != null);
        Fragment pay = activity.getFragmentManager().findFragmentByTag("");
        WebView web = (WebView) find(pay.getView(), "wv_pay");
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return (PayDialogFragment) pay;
    }

    @Test
    public void payCreatesTheUnionOrderThenTheChannelBillsIt() throws Exception {
        String uid = login();
        role(1003, "王五");
        String cpOrder = "cp" + ++seq;
        // 10.01 in money appears as price=1001 in the page address below.
        UsdkActivity.pay(cpOrder, "12", "元宝", 10.01f, 10, 3, "狂放", "13", "王五", "1700000000000", "sign", "ext");
        WebView web = (WebView) find(awaitPayPage().getView(), "wv_pay");
        String orderId = null;
        // The union order is found by the cp order id; its payExtData JSON carries the uid plus
        // the role and server names from the role report and the pay call.
        for (Map.Entry<String, Map<String, String>> order : UnionBackend.INSTANCE.orders.entrySet()) {
            if (cpOrder.equals(order.getValue().get("cpOrderId"))) {
                orderId = order.getKey();
                JSONObject ext = new JSONObject(order.getValue().get("payExtData"));
                assertEquals(uid + " 王五 狂放", ext.getString("userId") + " " + ext.getString("roleName")
                        + " " + ext.getString("serverName"));
            }
        }
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("amount=1&price=1001&goods_id=12&order_no=" + orderId));
        ((PayDialogFragment.PayJsBridge) shadowOf(web).getJavascriptInterface("web")).callback();
        awaitEngine("nativeSDKPayCallBack[0, success]");

        UsdkActivity.pay("cp" + ++seq, "gold", "元宝", 6f, 10, 3, "狂放", "13", "王五", "1700000000000", "sign", "");
        // Closing the page without paying yields code 8.
        find(awaitPayPage().getView(), "iv_pay_dialog_close").performClick();
        awaitEngine("nativeSDKPayCallBack[8, 支付取消]");

        UsdkActivity.pay("cp" + ++seq, "12", "元宝", 0f, 10, 3, "狂放", "13", "王五", "1700000000000", "sign", "");
        // A price of 0 is refused with code 2 without opening the page.
        awaitEngine("nativeSDKPayCallBack[2, realPayMoney must be positive]");
    }

    @Test
    public void onlyRoleReports1002To1004ReachTheChannel() throws Exception {
        login();
        // Reports already held are counted so only this test's are checked.
        int before = SdkBackend.INSTANCE.reports().size();
        role(1001, "甲");
        role(1004, "乙");
        waitFor(() -> SdkBackend.INSTANCE.reports().size() > before);
        // After the first new report arrives, a pause and an idle give any second one time to
        // land, so its absence means 1001 was dropped.
        Thread.sleep(200);
        idle();
        List<Map<String, String>> reports = SdkBackend.INSTANCE.reports();
        assertEquals(before + 1, reports.size());
        assertEquals("乙", reports.get(before).get("rname"));
    }

    @Test
    public void exitOpensTheChannelsExitDialog() {
        // The exit dialog must be showing with the expected confirmation text.
        UsdkActivity.showExit();
        idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("确认退出游戏吗？",
                ((TextView) find(exit.getWindow().getDecorView(), "tv_confirm_message")).getText().toString());
    }

    @Test
    public void bindPhoneIsAFeatureThePlatformLacks() {
        UsdkActivity.performFeature(3);
        idle();
        // Feature 3 answers the engine with 0 as the last call it gets.
        assertEquals("nativeBindPhoneCallBack[0]", NativeCalls.calls.get(NativeCalls.calls.size() - 1));
    }

    @Test
    public void webPagesAndTheirAddresses() {
        UsdkActivity.startWebView("http://127.0.0.1:18217/sdk/page/home", "主页");
        idle();
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The dialog's content holds the WebView as its first child, which must have loaded the
        // given address.
        assertEquals("http://127.0.0.1:18217/sdk/page/home", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        // pid and cgid are appended after an existing query with an ampersand, or start a new
        // query with a question mark.
        assertEquals("http://h5.example/a?x=1&pid=23&cgid=2217", UsdkActivity.appendParam2WebUrl("http://h5.example/a?x=1"));
        assertEquals("http://h5.example/a?pid=23&cgid=2217", UsdkActivity.appendParam2WebUrl("http://h5.example/a"));
    }

    @Test
    public void lifecycleReachesThePlatform() {
        Intent push = new Intent("game.push");
        // A new intent replaces the one the activity returns.
        controller.newIntent(push);
        assertSame(push, activity.getIntent());

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int views = content.getChildCount();
        // Tearing the activity down removes exactly one view from its content.
        controller.pause().stop().destroy();
        assertEquals(views - 1, content.getChildCount());
    }
}
