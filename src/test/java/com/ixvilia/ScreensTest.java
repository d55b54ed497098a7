/*
 * Drives the SDK's dialogs, floating button and menu pages over a real game activity under
 * Robolectric. It checks their views, the URLs their web views load and what the callback reports.
 * start() starts the servers and builds the activity, then registers a callback that turns each
 * login, switch, payment and failure into one line in told, which tests wait on and assert
 * against. Helpers find views by resource name through SdkUtils, click and run the main looper,
 * and log in through the login dialog. Every UI step is followed by idle(), so posted work has run
 * before the next assertion.
 */
package com.ixvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainLooper.idle;
import static testsupport.MainLooper.waitFor;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.game.AppActivity;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;
import com.ixvilia.common.ServerUrls;
import com.ixvilia.help.web.GiftListFragment;
import com.ixvilia.help.web.HelpWebDialog;
import com.ixvilia.help.web.NicknameFragment;
import com.ixvilia.help.web.WebFragment;
import com.ixvilia.menu.PopMenuFragment;
import com.ixvilia.menu.PopMenuManager;
import com.ixvilia.pay.PayDialogFragment;
import com.ixvilia.util.SdkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import standin.server.SdkBackend;
import standin.server.StandInServers;
import thirdparty.stats.tracker.StatsTracker;

/**
 * The SDK's screens over the game's activity, opened the way the program opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Built and set up in start(); tests pause, resume or recreate it to drive the activity
     * lifecycle.
     */
    private ActivityController<AppActivity> controller;
    private AppActivity activity;
    /**
     * One entry per callback: "user <login name>", "paid <order no>" or "failed <status> <obj>".
     */
    private final List<String> told = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Started first, so SdkBackend can answer every request made in the steps that follow.
        StandInServers.start();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Runs the work the activity posted during setup before the SDK is attached to it.
        idle();
        // Login and switch both log "user <name>", so login() can wait on one string whichever of
        // the two the SDK reports.
        ZzManager.initActivity(activity, new BaseCallBack() {
            @Override
            public void successLogin(User user) {
                told.add("user " + user.getLoginName());
            }

            @Override
            public void successSwitch(User user) {
                told.add("user " + user.getLoginName());
            }

            @Override
            public void successPay(Order order) {
                told.add("paid " + order.getOrderNo());
            }

            @Override
            public void failed(int status, Object obj) {
                told.add("failed " + status + " " + obj);
            }
        });
    }

    /**
     * Resolves a view id from its resource name at run time through SdkUtils.getResourceId,
     * against the activity's resources.
     */
    private int id(String name) {
        return SdkUtils.getResourceId(name, "id", activity);
    }

    private String text(View root, String name) {
        return ((TextView) root.findViewById(id(name))).getText().toString();
    }

    /**
     * Clicks, then idles, so work the listener posted and any dialog it opens exist when the
     * caller asserts.
     */
    private void click(View root, String name) {
        root.findViewById(id(name)).performClick();
        idle();
    }

    /** Logs in through the login dialog as the player does. */
    private void login(String name) throws InterruptedException {
        // The account is added on the backend first, so the name with password "pw" is accepted.
        SdkBackend.INSTANCE.addAccount(name, "pw", null);
        // switchAccount opens the login dialog; LoginDialog.loginDialog holds the instance being
        // shown.
        SdkManager.getInstance().switchAccount();
        idle();
        View dialog = LoginDialog.loginDialog.getWindow().getDecorView();
        ((EditText) dialog.findViewById(id("et_zhanghao"))).setText(name);
        ((EditText) dialog.findViewById(id("et_mima"))).setText("pw");
        ((CheckBox) dialog.findViewById(id("chAgree"))).setChecked(true);
        click(dialog, "iv_intogame");
        // The login reply is asynchronous, so waitFor keeps checking until the callback has logged
        // this user.
        waitFor(() -> told.contains("user " + name));
    }

    /**
     * Finds the help dialog by its fragment tag, then checks the URL its web view last loaded,
     * read through the Robolectric shadow, and the title text.
     */
    private void assertHelpPage(String tag, String url, String title) {
        HelpWebDialog page = (HelpWebDialog) activity.getFragmentManager().findFragmentByTag(tag);
        assertEquals(url, shadowOf((WebView) page.getView().findViewById(id("wv_help"))).getLastLoadedUrl());
        assertEquals(title, text(page.getView(), "tv_help_title"));
    }

    /**
     * A menu tab puts a WebFragment into fragment_container of the menu's child fragment manager.
     * The URL is awaited rather than asserted at once, because loading can finish after the click
     * returns.
     */
    private void assertMenuPage(PopMenuFragment menu, String url, String title) throws InterruptedException {
        idle();
        Fragment page = menu.getChildFragmentManager().findFragmentById(id("fragment_container"));
        assertTrue(page instanceof WebFragment);
        WebView web = (WebView) page.getView().findViewById(id("wv_pop"));
        waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(title, text(page.getView(), "tv_web_pop"));
    }

    /**
     * Takes the last child of the content view, which the tests treat as the floating button added
     * over the game's layout.
     */
    private View floatButton() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * Login first opens the register dialog. Every listed control must exist, its help link must
     * open the service help page, and iv_tangmenzhanghao must swap it for the login dialog.
     */
    @Test
    public void registerAndLoginDialogsShowEveryControl() {
        ZzManager.login();
        idle();
        assertTrue(RegisterDialog.dialog.isShowing());
        View register = RegisterDialog.dialog.getWindow().getDecorView();
        for (String name : new String[]{"iv_shoujihao", "iv_wangjimima", "et_shoujihao", "et_yanzhengma",
                "iv_register_intogame", "iv_yanzhengma", "iv_tangmenzhanghao", "iv_qq_login", "iv_weixin_login",
                "iv_weibo_login", "iv_login_help", "txUserPro", "chAgree"}) {
            // The view name is the assertion message, so a failure names the missing view.
            assertNotNull(name, register.findViewById(id(name)));
        }
        click(register, "iv_login_help");
        assertHelpPage("help", ServerUrls.serviceUrl, "帮助");

        click(register, "iv_tangmenzhanghao");
        assertFalse(RegisterDialog.dialog.isShowing());
        assertTrue(LoginDialog.loginDialog.isShowing());
        View login = LoginDialog.loginDialog.getWindow().getDecorView();
        for (String name : new String[]{"iv_zhanghaojiantou", "iv_wangjimima", "et_zhanghao", "et_mima", "iv_intogame",
                "iv_mzcmphone", "iv_weixin_login", "iv_qq_login", "iv_login_help", "txUserPro", "chAgree"}) {
            assertNotNull(name, login.findViewById(id(name)));
        }
    }

    @Test
    public void loginDialogHistoryClearButtonAndLinks() {
        // History is stored as comma-separated names with a trailing comma. With "alice,bob," the
        // account field is prefilled with bob and the drop-down has two rows.
        activity.getSharedPreferences("search_history", Context.MODE_PRIVATE).edit().putString("history", "alice,bob,").commit();
        SdkManager.getInstance().switchAccount();
        idle();
        View login = LoginDialog.loginDialog.getWindow().getDecorView();
        EditText account = (EditText) login.findViewById(id("et_zhanghao"));
        assertEquals("bob", account.getText().toString());

        click(login, "iv_zhanghaojiantou");
        // The arrow opens a PopupWindow, found as the latest one the application shadow recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(id("ll_pop"));
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is alice, so the rows run opposite to the stored order. Picking a row fills the
        // field and closes the popup.
        list.performItemClick(null, 1, 1);
        assertEquals("alice", account.getText().toString());
        assertFalse(popup.isShowing());

        EditText password = (EditText) login.findViewById(id("et_mima"));
        View clear = login.findViewById(id("iv_wangjimima"));
        // The clear button shows only while the password has text: "secret" makes it visible, and
        // clicking it empties the field and hides it.
        password.setText("secret");
        assertEquals(View.VISIBLE, clear.getVisibility());
        click(login, "iv_wangjimima");
        assertEquals("", password.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        click(login, "iv_login_help");
        assertHelpPage("help", ServerUrls.serviceUrl, "帮助");
        // The agreement link opens a second help dialog under tag "prot" with a fixed URL;
        // dismissing it sets the static HelpWebDialog.dismissed.
        click(login, "txUserPro");
        assertHelpPage("prot", "https://h5.sdk.example/uc/user/protocolv2", "《Demo 用户协议及隐私政策》");
        ((HelpWebDialog) activity.getFragmentManager().findFragmentByTag("prot")).dismiss();
        idle();
        assertTrue(HelpWebDialog.dismissed);
    }

    @Test
    public void floatingButtonFollowsTheGameAndOpensTheMenu() {
        View button = floatButton();
        assertEquals(View.VISIBLE, button.getVisibility());
        // Pausing hides the button; a click on the hidden button must not open the menu, so the
        // menu fragment still has no dialog.
        controller.pause();
        idle();
        assertEquals(View.GONE, button.getVisibility());
        button.performClick();
        idle();
        assertNull(PopMenuManager.menuFragment.getDialog());

        controller.resume();
        idle();
        assertEquals(View.VISIBLE, button.getVisibility());
        // While the menu shows, the button is hidden; btn_piao closes the menu and brings the
        // button back.
        button.performClick();
        idle();
        assertTrue(PopMenuManager.menuFragment.getDialog().isShowing());
        assertEquals(View.GONE, button.getVisibility());
        click(PopMenuManager.menuFragment.getView(), "btn_piao");
        // Passes whether the dialog was dropped or is merely no longer showing.
        assertFalse(PopMenuManager.menuFragment.getDialog() != null
                && PopMenuManager.menuFragment.getDialog().isShowing());
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        idle();
        // Back press also closes the menu, leaves no fragment tagged EditNameDialog and shows the
        // button again.
        PopMenuManager.menuFragment.getDialog().onBackPressed();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("EditNameDialog"));
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void sideMenuTabsRowsAndLogout() throws Exception {
        // A logged-in user is needed so the menu header shows the name.
        login("carol");
        PopMenuManager.show();
        idle();
        PopMenuFragment menu = PopMenuManager.menuFragment;
        View root = menu.getView();
        assertEquals("carol", text(root, "tv_name"));
        click(root, "rl_usermima");
        assertMenuPage(menu, ServerUrls.changePasswordUrl, "修改密码");
        // Goes back to the account tab before clicking its next row.
        click(root, "btn_account");
        click(root, "rl_useranquan");
        assertMenuPage(menu, ServerUrls.userCenterUrl, "安全方式");

        // Each row holds the tab button id, the URL its page must load and the expected title.
        String[][] tabs = {{"btn_gift", ServerUrls.giftUrl, "礼包"}, {"btn_realname", ServerUrls.fcmSetUrl, "实名认证"},
                {"btn_help", ServerUrls.ucServiceUrl, "联系客服"}, {"btn_more", ServerUrls.moreGameUrl, "更多游戏"}};
        for (String[] tab : tabs) {
            click(root, tab[0]);
            assertMenuPage(menu, tab[1], tab[2]);
        }

        click(root, "btn_account");
        // Logging out closes the menu and opens the login dialog again.
        click(root, "rl_userzhuxiao");
        assertFalse(menu.getDialog() != null && menu.getDialog().isShowing());
        assertTrue(LoginDialog.loginDialog.isShowing());
    }

    @Test
    public void nicknamePageClearsAndGiftListShowsItsEmptyText() {
        PopMenuManager.show();
        idle();
        FragmentManager pages = PopMenuManager.menuFragment.getChildFragmentManager();
        NicknameFragment nickname = new NicknameFragment();
        // commitNow runs the transaction at once, so the fragment's view exists on the next line.
        pages.beginTransaction().replace(id("fragment_container"), nickname).commitNow();
        EditText field = (EditText) nickname.getView().findViewById(id("edt_nichen"));
        field.setText("nick");
        // iv_close empties the nickname field.
        click(nickname.getView(), "iv_close");
        assertEquals("", field.getText().toString());

        GiftListFragment gifts = new GiftListFragment();
        pages.beginTransaction().replace(id("fragment_container"), gifts).commitNow();
        // With no gifts loaded, the list shows its empty view with the fixed text.
        View empty = ((ListView) gifts.getView().findViewById(id("lv_pop_gift"))).getEmptyView();
        assertEquals("暂时没有礼包！", ((TextView) empty).getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Closes the menu so the test does not leave it open.
        click(PopMenuManager.menuFragment.getView(), "btn_piao");
    }

    /**
     * Starts a payment and waits until the pay web view has loaded the pay URL carrying the order
     * fields. Only the part up to "sign=" is matched, since no signature is computed here. For
     * example, Order(2, 500, 3, 7, no) gives amount=3, price=500, goods_id=7 and sid=2.
     */
    private PayDialogFragment openPay(Order order) throws InterruptedException {
        SdkManager.getInstance().pay(order);
        idle();
        // The pay dialog is looked up by the tag it is shown under; the other pay tests use the
        // same tag to check that it is gone.
        PayDialogFragment pay = (PayDialogFragment) activity.getFragmentManager().findFragmentByTag("");
        WebView web = (WebView) pay.getView().findViewById(id("wv_pay"));
        String expected = ServerUrls.payUrl + "?amount=3&price=500&goods_id=7&order_no=" + order.getOrderNo()
                + "&game_id=" + ServerUrls.gameId + "&sid=2&user_id=" + ServerUrls.currentUser.getUserId() + "&sign=";
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getLastLoadedUrl().startsWith(expected));
        return pay;
    }

    @Test
    public void payPageCallbackPays() throws Exception {
        login("dave");
        // Using nanoTime in the order number keeps every order distinct on the backend.
        Order order = new Order(2, 500, 3, 7, "SO" + System.nanoTime());
        PayDialogFragment pay = openPay(order);
        WebView web = (WebView) pay.getView().findViewById(id("wv_pay"));
        ((PayDialogFragment.PayJsBridge) shadowOf(web).getJavascriptInterface("web")).callback();
        idle();
        assertTrue(told.contains("paid " + order.getOrderNo()));
        assertNull(activity.getFragmentManager().findFragmentByTag(""));
        // The stats event carries amount times price: 3 × 500 = 1500.
        assertTrue(StatsTracker.events.contains("payes{pays=1500}"));
        assertFalse(told.contains("failed 8 支付取消"));
    }

    @Test
    public void payAppHandoverPollsTheOrderStatus() throws Exception {
        login("erin");
        Order unpaid = new Order(2, 500, 3, 7, "SO" + System.nanoTime());
        PayDialogFragment pay = openPay(unpaid);
        WebView web = (WebView) pay.getView().findViewById(id("wv_pay"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepay=1"));
        assertEquals("weixin://wap/pay?prepay=1", shadowOf(activity).getNextStartedActivity().getDataString());
        // Pause then resume acts as the return from the pay app, after which the order status is
        // polled.
        controller.pause().resume();
        // Polls for 3.5 s of real time, idling every 50 ms so replies reach the main thread. The
        // unpaid order must end with the dialog closed and one cancellation.
        long end = System.currentTimeMillis() + 3500;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        assertNull(activity.getFragmentManager().findFragmentByTag(""));
        // subList skips the first entry, which is the login line for erin.
        assertEquals("[failed 8 支付取消]", told.subList(1, told.size()).toString());
        told.clear();

        Order paid = new Order(2, 500, 3, 7, "SO" + System.nanoTime());
        pay = openPay(paid);
        web = (WebView) pay.getView().findViewById(id("wv_pay"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp"));
        assertEquals("alipays://platformapi/startapp", shadowOf(activity).getNextStartedActivity().getDataString());
        // Marking the order paid on the backend before the return makes the poll report a payment
        // and no failure.
        SdkBackend.INSTANCE.markPaid(paid.getOrderNo());
        controller.pause().resume();
        waitFor(() -> told.contains("paid " + paid.getOrderNo()));
        assertFalse(told.toString().contains("failed"));
    }

    @Test
    public void closingThePayPageUnpaidCancels() throws Exception {
        login("frank");
        PayDialogFragment pay = openPay(new Order(2, 500, 3, 7, "SO" + System.nanoTime()));
        // told.remove returns true only if the cancellation was logged, and removes it so the next
        // case is checked afresh.
        click(pay.getView(), "iv_pay_dialog_close");
        assertTrue(told.remove("failed 8 支付取消"));

        pay = openPay(new Order(2, 500, 3, 7, "SO" + System.nanoTime()));
        pay.getDialog().onBackPressed();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(""));
        assertTrue(told.remove("failed 8 支付取消"));

        shadowOf(activity.getApplication()).checkActivities(true);
        pay = openPay(new Order(2, 500, 3, 7, "SO" + System.nanoTime()));
        WebView web = (WebView) pay.getView().findViewById(id("wv_pay"));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepay=1"));
        click(pay.getView(), "iv_pay_dialog_close");
        assertTrue(told.remove("failed 8 支付取消"));
    }

    @Test
    public void payDialogComesBackWithTheActivity() throws Exception {
        login("gina");
        openPay(new Order(2, 500, 3, 7, "SO" + System.nanoTime()));
        // recreate destroys and rebuilds the activity; the fragment manager must bring the pay
        // dialog back with it.
        activity = controller.recreate().get();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("") instanceof PayDialogFragment);
    }

    @Test
    public void exitDialogKeepsOrEndsTheGame() {
        SdkManager.getInstance().requestExit();
        idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        View view = exit.getWindow().getDecorView();
        assertEquals("确认退出游戏吗？", text(view, "tv_confirm_message"));
        // btn_confirm_yes keeps the game going: the dialog closes and the activity is not
        // finishing.
        click(view, "btn_confirm_yes");
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        SdkManager.getInstance().requestExit();
        idle();
        exit = ShadowDialog.getLatestDialog();
        SecurityManager previous = System.getSecurityManager();
        // This security manager turns System.exit into a SecurityException so the test JVM keeps
        // running. checkPermission is empty, so installing it and restoring the previous one are
        // both allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            exit.findViewById(id("btn_confirm_no")).performClick();
            fail();
        } catch (SecurityException e) {
            // The exit button finishes the activity and calls exit with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertFalse(exit.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addictionTipSwitchesAccountOrOpensTheHomepage() {
        // Posting this message to the SDK handler opens the tip directly, with no login first.
        SdkManager.messageHandler.sendEmptyMessage(264);
        idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        View view = tip.getWindow().getDecorView();
        assertEquals("该账号禁止登录游戏，请联系客服！", text(view, "tv_confirm_message"));
        // btn_confirm_no opens the homepage help dialog under tag "home" with an empty title. The
        // tip stays up, so its yes button can be clicked next.
        click(view, "btn_confirm_no");
        assertHelpPage("home", ServerUrls.homepageUrl, "");
        // btn_confirm_yes closes the tip and opens the login dialog.
        click(view, "btn_confirm_yes");
        assertFalse(tip.isShowing());
        assertTrue(LoginDialog.loginDialog.isShowing());
    }
}
