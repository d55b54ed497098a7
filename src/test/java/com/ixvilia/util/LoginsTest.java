/*
 * Drives the register dialog's QQ and WeChat login buttons under Robolectric and checks what
 * reaches the engine and the SDK callback. The @Before method starts StandInServers, empties the
 * shared native-call log, builds AppActivity, and wraps the game's SdkManager callback so failures
 * are collected; it then calls UsdkActivity.login(), after which RegisterDialog.dialog is used.
 * Each test clicks a button through click(), reads the intent the SDK started, and plays the
 * answer back. QQ's answer goes through receiveResult on the activity, and WeChat's through a
 * freshly created WXEntryActivity. Outcomes are read from NativeCalls.calls, the failures list,
 * the latest toast and ServerUrls.currentUser.
 */
package com.ixvilia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainLooper.idle;
import static testsupport.MainLooper.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.game.AppActivity;
import com.game.UsdkActivity;
import com.ixvilia.BaseCallBack;
import com.ixvilia.RegisterDialog;
import com.ixvilia.SdkManager;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;
import com.ixvilia.common.ServerUrls;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zz2217.wcyx.wxapi.WXEntryActivity;

import org.cocos2dx.lib.host.NativeCalls;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class LoginsTest {

    private AppActivity activity;
    private Application app;
    /** The failures SdkManager's callback gets, as "status obj". */
    private final List<String> failures = new ArrayList<>();

    @Before
    public void showRegisterDialog() throws Exception {
        StandInServers.start();
        // NativeCalls.calls is static and lives for the whole JVM, so it must be emptied here, or
        // an earlier test's "nativeLoginSuccess[]" would satisfy awaitEngine at once.
        NativeCalls.calls.clear();
        // As in a new process: another test's last user would turn this login into a switch.
        SdkUtils.lastUserId = "";
        app = RuntimeEnvironment.getApplication();
        // setup() runs create, start, resume and visible, so the activity is fully up before the
        // login dialog is asked for.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs whatever startup queued on the main looper, including runOnGLThread events, which
        // Cocos2dxActivity posts there, before the callback is read and replaced.
        idle();
        // The game's callback, behind one that keeps the failures it is told.
        final BaseCallBack game = SdkManager.getInstance().getCallBack();
        SdkManager.getInstance().init(activity, new BaseCallBack() {
            @Override
            public void successLogin(User user) {
                game.successLogin(user);
            }

            @Override
            public void successSwitch(User user) {
                game.successSwitch(user);
            }

            @Override
            public void successPay(Order order) {
                game.successPay(order);
            }

            @Override
            public void failed(int status, Object obj) {
                // Stored as status, a space, then obj. For example, status 2 with obj "登录失败100044"
                // becomes "2 登录失败100044", and the list's toString wraps it as "[2 登录失败100044]".
                failures.add(status + " " + obj);
                game.failed(status, obj);
            }
        });
        // Asks for login and then idles so the dialog is up. Clearing the started-activity record
        // drops anything startup launched, so a test's getNextStartedActivity sees only what its
        // own click started.
        UsdkActivity.login();
        idle();
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * The agreement box is set before the click because the buttons start nothing while it is
     * unchecked, as the last test asserts. Both views are looked up by resource name through
     * SdkUtils.getResourceId.
     */
    private void click(String id, boolean agreed) {
        ((CheckBox) RegisterDialog.dialog.findViewById(SdkUtils.getResourceId("chAgree", "id", activity))).setChecked(agreed);
        RegisterDialog.dialog.findViewById(SdkUtils.getResourceId(id, "id", activity)).performClick();
    }

    /**
     * call must match NativeCalls' "name[args]" text exactly; a call with no arguments is
     * "nativeLoginSuccess[]". Waiting replaces a single idle because the backend's reply arrives
     * from another thread.
     */
    private void awaitEngine(String call) throws InterruptedException {
        waitFor(() -> NativeCalls.calls.contains(call));
    }

    /**
     * Clicks QQ with the box checked and checks that Tencent.login started its activity for result
     * with REQUEST_LOGIN and app id "1000001". The returned record is what receiveResult needs in
     * order to send the answer back.
     */
    private ShadowActivity.IntentForResult startQq() {
        click("iv_qq_login", true);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Tencent.ACTION_LOGIN, started.intent.getAction());
        assertEquals(Tencent.REQUEST_LOGIN, started.requestCode);
        assertEquals("1000001", started.intent.getStringExtra(Tencent.EXTRA_APP_ID));
        return started;
    }

    @Test
    public void qqAnswerLogsThePlayerInThroughTheSdkBackend() throws Exception {
        ShadowActivity.IntentForResult started = startQq();
        // receiveResult hands the answer to the activity's onActivityResult, from where it reaches
        // Tencent.onActivityResultData. There it has no error code, so its JSON goes to
        // onComplete, and openid Q1 is expected to become login name qq_Q1.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Tencent.EXTRA_RESPONSE, "{\"openid\":\"Q1\",\"access_token\":\"T1\"}"));
        awaitEngine("nativeLoginSuccess[]");
        assertEquals("qq_Q1", ServerUrls.currentUser.getLoginName());
        assertTrue(failures.isEmpty());
    }

    @Test
    public void qqErrorFailsWithItsCodeAndCancelShowsATip() {
        ShadowActivity.IntentForResult started = startQq();
        // The error-code extra makes Tencent call onError. The callback is expected to get status
        // 2 with the code appended to the message, while the engine gets code 2 and the message
        // alone.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.EXTRA_ERROR_CODE, 100044));
        idle();
        assertEquals("[2 登录失败100044]", failures.toString());
        assertTrue(NativeCalls.calls.contains("nativeLoginFail[2, 登录失败]"));

        started = startQq();
        // RESULT_CANCELED with no data counts as a cancel, which only shows a toast, so the
        // failure count stays at the 1 left by the error above.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
        assertEquals(1, failures.size());
    }

    /**
     * Clicks WeChat and reads the ACTION_AUTH intent that sendReq started from the application's
     * record. Its app id "wx-local" is whatever registerApp was given, and its package is the one
     * WeChat would answer to.
     */
    private Intent startWechat() {
        click("iv_weixin_login", true);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WXAPIFactory.ACTION_AUTH, started.getAction());
        assertEquals("wx-local", started.getStringExtra(WXAPIFactory.EXTRA_APP_ID));
        assertEquals(app.getPackageName(), started.getStringExtra(WXAPIFactory.EXTRA_PACKAGE));
        return started;
    }

    /**
     * Plays WeChat's answer by creating WXEntryActivity with the extras that handleIntent reads.
     * Only create() runs, and the tests expect the entry activity to be finishing after it.
     */
    private WXEntryActivity wechatAnswers(int errCode, String code) {
        return Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode).putExtra(WXAPIFactory.EXTRA_CODE, code)).create().get();
    }

    @Test
    public void wechatCodeLogsThePlayerInThroughTheSdkBackend() throws Exception {
        startWechat();
        WXEntryActivity entry = wechatAnswers(BaseResp.ErrCode.ERR_OK, "W1");
        assertTrue(entry.isFinishing());
        awaitEngine("nativeLoginSuccess[]");
        assertEquals("wx_W1", ServerUrls.currentUser.getLoginName());
        assertTrue(failures.isEmpty());
    }

    @Test
    public void wechatRefusalFailsAndCancelShowsATip() {
        startWechat();
        // -4 is neither ERR_OK nor ERR_USER_CANCEL, so it takes the failure path, with the code
        // appended to the message just as in the QQ error case.
        assertTrue(wechatAnswers(-4, null).isFinishing());
        idle();
        assertEquals("[2 登录失败-4]", failures.toString());
        assertTrue(NativeCalls.calls.contains("nativeLoginFail[2, 登录失败]"));

        startWechat();
        // A cancel is expected to show only the toast, which leaves the single failure from the
        // refusal above.
        assertTrue(wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null).isFinishing());
        idle();
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
        assertEquals(1, failures.size());
    }

    @Test
    public void withoutTheAgreementNeitherButtonStartsAnything() {
        // Both clicks are made with the box unchecked. Neither starts an activity, the toast names
        // the agreement, and the dialog stays open.
        click("iv_qq_login", false);
        click("iv_weixin_login", false);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("用户协议及隐私政策"));
        assertTrue(RegisterDialog.dialog.isShowing());
    }
}
