/*
 * Drives the SDK core through ZzManager and SdkManager as a game would: deferred start, the
 * register and login dialogs, automatic login, account switching, the minor play-time rules, role
 * reports and toasts. setUp resets the statics to their start-up values, shifts the default time
 * zone so local time is noon, builds a plain activity and attaches the Calls recorder; tearDown
 * restores the zone. Accounts, ages and SMS codes are set up on the shared SdkBackend. Each test
 * then waits with waitFor until the asynchronous reply shows up in the recorded events, a toast or
 * a dialog.
 */
package com.ixvilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainLooper.idle;
import static testsupport.MainLooper.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;
import com.ixvilia.common.AgeLimit;
import com.ixvilia.common.ServerUrls;
import com.ixvilia.core.SdkCore;
import com.ixvilia.help.web.HelpWebDialog;
import com.ixvilia.util.SdkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.xutils.http.cookie.DbCookieStore;
import standin.server.SdkBackend;
import standin.server.StandInServers;
import thirdparty.config.store.ConfigStore;

/**
 * The channel SDK as the game drives it: started by the Application, screens opened by login,
 * answers from the stand-in SDK backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    /**
     * One backend serves all tests, so names get a seq suffix to avoid clashes with accounts added
     * earlier.
     */
    private static final SdkBackend server = SdkBackend.INSTANCE;
    /**
     * Static, so it keeps counting across tests. The modulo keeps it to at most seven digits, so
     * "139" plus the eight-digit padded number is always 11 digits.
     */
    private static long seq = System.currentTimeMillis() % 10000000;

    private final Calls calls = new Calls();
    private Activity activity;
    private TimeZone zone;

    /**
     * Records the start, logins and switches with the user id, and failures with their status;
     * payments are ignored.
     */
    static class Calls extends BaseCallBack {
        final List<String> events = new ArrayList<>();

        @Override
        public void success() {
            events.add("start");
        }

        @Override
        public void successLogin(User user) {
            events.add("login " + user.getUserId());
        }

        @Override
        public void successSwitch(User user) {
            events.add("switch " + user.getUserId());
        }

        @Override
        public void successPay(Order order) {
        }

        @Override
        public void failed(int status, Object obj) {
            events.add("failed " + status);
        }
    }

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        // The statics of a freshly started game process.
        ServerUrls.currentUser = null;
        ServerUrls.ageLimit = null;
        SdkUtils.lastUserId = "";
        HelpWebDialog.realNameShown = false;
        // Cleared so a message flag left by an earlier test does not carry over.
        SdkManager.getInstance().messageSent = false;
        // Local noon, so that the night rule (22-08) only applies where a test asks for it.
        zone = TimeZone.getDefault();
        // The offset puts local time on hour 12. At 15:00 UTC it is (12 - 15) × 3600000 ms, three
        // hours behind UTC; minutes are left unchanged.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3600000, "noon"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test starts with the SDK attached to this activity and reporting to calls.
        ZzManager.initActivity(activity, calls);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void callsBeforeTheSdkIsReadyAreReplayedOnceItIs() {
        SdkCore core = SdkCore.getInstance();
        // While the core is not ready, init, resume, login and float calls set deferred flags
        // instead of acting, and the activity is not taken yet.
        core.sdkReady = false;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Calls early = new Calls();
        ZzManager.initActivity(game, early);
        ZzManager.onResume(game);
        ZzManager.login();
        ZzManager.showFloat();
        assertNotSame(game, SdkManager.getInstance().getActivity());

        // initSdk replays those calls: it takes the activity, reports the start once, shows the
        // register dialog and clears every flag.
        SdkManager.getInstance().initSdk(RuntimeEnvironment.getApplication());
        idle();

        assertSame(game, SdkManager.getInstance().getActivity());
        assertEquals(List.of("start"), early.events);
        assertTrue(RegisterDialog.dialog.isShowing());
        assertFalse(core.initDeferred || core.resumeDeferred || core.loginDeferred || core.showFloatDeferred);
    }

    @Test
    public void accountLogin() throws Exception {
        String name = "acc" + ++seq;
        String uid = server.addAccount(name, "pw" + seq, null);
        ZzManager.login();
        idle();
        // No stored account: the phone register screen comes first; closing it opens the login.
        click(RegisterDialog.dialog, "iv_tangmenzhanghao");
        idle();
        assertTrue(LoginDialog.loginDialog.isShowing());

        // A wrong password only shows a toast. The right one logs in, stores the user's token in
        // ConfigStore and loads an age limit of type 5.
        submitLogin(name, "wrong");
        waitFor(() -> ShadowToast.showedToast("用户不存在或登录密码错误！"));
        submitLogin(name, "pw" + seq);
        waitFor(() -> calls.events.contains("login " + uid));

        assertFalse(LoginDialog.loginDialog.isShowing());
        assertEquals(uid, ServerUrls.currentUser.getUserId());
        assertEquals(ServerUrls.currentUser.getToken(), ConfigStore.get("token", ""));
        assertEquals(5, ServerUrls.ageLimit.getType());
    }

    @Test
    public void loginIsRefusedBeforeAnyRequest() {
        ZzManager.accountSwitch();
        idle();
        // An empty name is refused with a toast.
        submitLogin("", "secret");
        idle();
        assertEquals("用户名或密码为空！", ShadowToast.getTextOfLatestToast());

        type(LoginDialog.loginDialog, "et_zhanghao", "someone");
        ((CheckBox) find(LoginDialog.loginDialog, "chAgree")).setChecked(false);
        click(LoginDialog.loginDialog, "iv_intogame");
        idle();
        assertEquals("您还未阅读并同意《Demo 用户协议及隐私政策》", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anErrorReplyToLoginIsShown() throws Exception {
        String loginUrl = ServerUrls.loginUrl;
        // The login URL is broken only while the dialog opens and is restored before submit. The
        // error toast still appears, so the URL in force when the dialog opened is the one used.
        ServerUrls.loginUrl = loginUrl + "-gone";
        try {
            ZzManager.accountSwitch();
            idle();
        } finally {
            ServerUrls.loginUrl = loginUrl;
        }
        submitLogin("someone", "secret");
        waitFor(() -> ShadowToast.showedToast("请检测网络或者输入格式错误！"));
        // An alert dialog was created for the attempt and is no longer showing once the error
        // appears.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theAndroidIdStandsInForARefusedDeviceId() {
        // With phone-state permission refused, getDeviceId falls back to ANDROID_ID.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", SdkUtils.getDeviceId(activity));
    }

    @Test
    public void phoneRegister() throws Exception {
        // A unique 11-digit number starting with 139.
        String phone = "139" + String.format("%08d", ++seq);
        Dialog dialog = openRegister();
        type(dialog, "et_shoujihao", "12345");
        // "12345" is too short and is refused before any code is sent.
        click(dialog, "iv_yanzhengma");
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());

        type(dialog, "et_shoujihao", phone);
        click(dialog, "iv_yanzhengma");
        idle();
        // Right after a send, the button counts down from 60 and ignores clicks.
        TextView sendCode = find(dialog, "iv_yanzhengma");
        assertEquals("(60)秒后重试", sendCode.getText().toString());
        assertFalse(sendCode.isClickable());
        waitFor(() -> ShadowToast.showedToast("验证码已发送"));

        type(dialog, "et_yanzhengma", "123");
        click(dialog, "iv_register_intogame");
        assertEquals("请输入6位验证码！", ShadowToast.getTextOfLatestToast());

        // The backend's code for this phone passes the six-digit check, and the login uses the
        // phone number as its name.
        type(dialog, "et_yanzhengma", server.smsCode(phone));
        click(dialog, "iv_register_intogame");
        waitFor(() -> ServerUrls.currentUser != null && calls.events.contains("login " + ServerUrls.currentUser.getUserId()));
        assertEquals(phone, ServerUrls.currentUser.getLoginName());
        assertFalse(dialog.isShowing());

        // Advancing the main looper 61 s runs past the 60 s countdown, so the button takes clicks
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(sendCode.isClickable());
    }

    @Test
    public void aPhoneWithSeveralAccountsListsThemToChooseFrom() throws Exception {
        String phone = "137" + String.format("%08d", ++seq);
        // Two accounts share one phone: once the code is verified a popup lists both, and row 1
        // logs in as the second.
        server.addAccount("first" + seq, "x", phone);
        String second = server.addAccount("second" + seq, "x", phone);
        Dialog dialog = openRegister();
        type(dialog, "et_shoujihao", phone);
        click(dialog, "iv_yanzhengma");
        // Sending is asynchronous, so the test waits until the backend holds a code.
        waitFor(() -> server.smsCode(phone) != null);
        type(dialog, "et_yanzhengma", server.smsCode(phone));
        click(dialog, "iv_register_intogame");

        waitFor(() -> popup() != null && popup().isShowing());
        ListView names = find(popup().getContentView(), "ll_pop");
        assertEquals(2, names.getAdapter().getCount());
        assertEquals("second" + seq, names.getAdapter().getItem(1));
        shadowOf(names).performItemClick(1);
        waitFor(() -> calls.events.contains("login " + second));
    }

    @Test
    public void autoLoginWithTheStoredAccount() throws Exception {
        String uid = passwordLogin("auto" + ++seq);
        // The game starts again: the stored account logs in without a screen.
        ServerUrls.currentUser = null;
        SdkUtils.lastUserId = "";
        calls.events.clear();
        int shown = ShadowDialog.getShownDialogs().size();
        // Cookies are cleared, so the check below shows that the automatic login sets a new
        // sdk_session cookie.
        DbCookieStore.INSTANCE.removeAll();
        ZzManager.login();
        waitFor(() -> calls.events.contains("login " + uid));
        // No new dialog was shown: the stored token logged in without a screen.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertTrue(DbCookieStore.INSTANCE.getCookies().stream().anyMatch(c -> c.getName().equals("sdk_session")));

        // A stored token the backend rejects makes login fall back to the login dialog.
        ConfigStore.put("token", "expired");
        ZzManager.login();
        waitFor(() -> LoginDialog.loginDialog.isShowing());
    }

    @Test
    public void switchAccountReportsTheNextUserAsSwitch() throws Exception {
        String first = passwordLogin("one" + ++seq);
        String second = passwordLogin("two" + seq);
        // The first login is reported as login; the second, made while a user is already set, is
        // reported as switch.
        assertEquals(List.of("login " + first, "switch " + second), calls.events);
    }

    @Test
    public void aMinorSeesTheRealNamePageAndIsStoppedAfterTheDayLimit() throws Exception {
        String name = "kid" + ++seq;
        String uid = server.addAccount(name, "pw", null);
        // With these age settings, the login opens the real-name page under tag "real name",
        // pointing at fcmSetUrl.
        server.setAge(uid, 2, 0, false, false);
        ZzManager.accountSwitch();
        idle();
        submitLogin(name, "pw");
        waitFor(() -> calls.events.contains("login " + uid));
        DialogFragment page = (DialogFragment) activity.getFragmentManager().findFragmentByTag("real name");
        assertEquals(ServerUrls.fcmSetUrl, page.getArguments().getString("url"));

        // 89 minutes of looper time bring no tip. Two more, 91 in all, pass the 1.5-hour
        // (90-minute) day limit and the tip shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(89));
        assertFalse(ShadowDialog.getLatestDialog() instanceof com.ixvilia.common.ConfirmDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTip("政策规定：未成年每日游戏时间不能超过 1.5 小时，欢迎明天再来！如身份信息有误，请联系客服！");
    }

    @Test
    public void aMinorOverTheHolidayLimitIsNotReportedAsLoggedIn() throws Exception {
        String name = "holiday" + ++seq;
        String uid = server.addAccount(name, "pw", null);
        server.setAge(uid, 3, 0, true, false);
        // A saved age record for this uid with 3 h 1 min already played puts the player past the
        // 3-hour holiday limit at login, so no login is reported.
        AgeLimit today = new AgeLimit(3, 0, uid, true);
        today.setDuration(Duration.ofHours(3).plusMinutes(1).toMillis());
        SdkUtils.saveAgeInfo(today);
        ZzManager.accountSwitch();
        idle();
        submitLogin(name, "pw");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.ixvilia.common.ConfirmDialog);
        assertTip("政策规定：未成年节假日游戏时间不能超过 3 小时，欢迎明天再来！如身份信息有误，请联系客服！");
        assertFalse(calls.events.contains("login " + uid));
    }

    @Test
    public void theServersOffTimeStopsAMinorAsNightDoes() throws Exception {
        String name = "night" + ++seq;
        String uid = server.addAccount(name, "pw", null);
        // The last setAge flag is the only change from the day-limit case, and it brings the night
        // tip even though local time is noon.
        server.setAge(uid, 2, 0, false, true);
        ZzManager.accountSwitch();
        idle();
        submitLogin(name, "pw");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.ixvilia.common.ConfirmDialog);
        assertTip("政策规定：未成年 22 - 08 时禁止游戏，欢迎之后再来！如身份信息有误，请联系客服！");
        assertFalse(calls.events.contains("login " + uid));
    }

    @Test
    public void submitUserInfoSendsASignedRoleReport() throws Exception {
        String uid = passwordLogin("role" + ++seq);
        int before = server.reports().size();
        // The role name holds a space and "&", and the backend must receive it unchanged and mark
        // the report valid.
        ZzManager.report(new GUserinfo(3, "勇者 一号&二", 10, 2, "1500", 1, 60));
        waitFor(() -> server.reports().size() > before);
        Map<String, String> report = server.reports().get(before);
        assertEquals(uid, report.get("uid"));
        assertEquals("勇者 一号&二", report.get("rname"));
        assertEquals("true", report.get("valid"));
    }

    @Test
    public void toastsFromAnyThreadGoThroughTheSdkHandler() throws Exception {
        Thread worker = new Thread(() -> SdkManager.showToast("后台消息"));
        worker.start();
        worker.join();
        // The worker only posts the toast; nothing is shown until the main looper runs.
        assertNull(ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals("后台消息", ShadowToast.getTextOfLatestToast());
    }

    /** Logs in through the login screen (opened by switch account) and answers the user id. */
    private String passwordLogin(String name) throws Exception {
        // The wait also covers ageLoaded, so the age work from this login has finished before the
        // caller goes on.
        String uid = server.addAccount(name, "pw", null);
        ZzManager.accountSwitch();
        idle();
        submitLogin(name, "pw");
        waitFor(() -> ServerUrls.currentUser != null && uid.equals(ServerUrls.currentUser.getUserId())
                && SdkUtils.ageLoaded);
        return uid;
    }

    private Dialog openRegister() {
        // Opens the register dialog and ticks the agreement, so later submits are not refused for
        // it.
        ZzManager.login();
        idle();
        Dialog dialog = RegisterDialog.dialog;
        ((CheckBox) find(dialog, "chAgree")).setChecked(true);
        return dialog;
    }

    private void submitLogin(String name, String password) {
        Dialog dialog = LoginDialog.loginDialog;
        type(dialog, "et_zhanghao", name);
        type(dialog, "et_mima", password);
        ((CheckBox) find(dialog, "chAgree")).setChecked(true);
        click(dialog, "iv_intogame");
    }

    /**
     * Every minor tip has the same two buttons, and the text of each is checked.
     */
    private void assertTip(String message) {
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals(message, ((TextView) find(tip, "tv_confirm_message")).getText().toString());
        assertEquals("切换账号", ((TextView) find(tip, "btn_confirm_yes")).getText().toString());
        assertEquals("进入官网", ((TextView) find(tip, "btn_confirm_no")).getText().toString());
    }

    /**
     * The latest popup window the application shadow recorded, or null if there is none.
     */
    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void type(Dialog dialog, String id, String text) {
        ((EditText) find(dialog, id)).setText(text);
    }

    private void click(Dialog dialog, String id) {
        find(dialog, id).performClick();
    }

    private <T extends View> T find(Dialog dialog, String id) {
        return find(dialog.getWindow().getDecorView(), id);
    }

    private <T extends View> T find(View root, String id) {
        // Resolves the id from its name through the activity's resources.
        return root.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

}
