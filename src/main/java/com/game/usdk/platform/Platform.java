/*
 * Bridges a channel's SDK to the union backend. init and login go straight to the subclass, and
 * loginVerifyToken is there for the subclass to call with the channel's user. pay first posts an
 * order, then calls payPlatform with the backend's order id and its raw answer. All backend
 * traffic goes through post, which routes each answer to an Answer's ok or fail, so every listener
 * receives either a parsed result or a code and a message.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.game.usdk.GameUSDK;
import com.game.usdk.interfaces.IGamePayPluginApi;
import com.game.usdk.interfaces.IGameUserPluginApi;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.model.GameUser;

import org.json.JSONException;
import org.json.JSONObject;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Base of a channel platform: the user and pay plugin at once. A subclass talks to the channel
 * (initPlatform, loginPlatform, payPlatform); this class talks to the union backend at UNION_URL:
 * "login" verifies the channel's user, "order" creates the order the channel then bills.
 * Members a channel does not override do nothing.
 */
public abstract class Platform implements IGameUserPluginApi, IGamePayPluginApi {

    /**
     * Starts as the context that PluginFactory passes in, and becomes the activity once
     * onCreate(Activity, Bundle) runs.
     */
    protected Context platformContext;
    protected GameUSwitchAccountListener switchAccountListener;
    /** Sent with each order; the subclass fills it once the player and role are known. */
    protected String payExtData;

    /**
     * PluginFactory calls this constructor by reflection with one Context, so each subclass needs
     * a public constructor of that shape.
     */
    public Platform(Context context) {
        platformContext = context;
    }

    public abstract void initPlatform(Context context, GameUInitListener listener);

    public abstract void loginPlatform(Context context, GameULoginListener listener);

    /**
     * Opens the channel's pay screen. extInfo is the union backend's answer, whose "paydata"
     * holds orderNo, goodsId, amount and price (fen).
     */
    public abstract void payPlatform(Context context, GameUOrder order, String orderId, String extInfo,
            GameUPayListener listener);

    @Override
    public void init(Context context, GameUInitListener listener) {
        // No backend call happens at init or login; the subclass alone decides when each listener
        // fires.
        initPlatform(context, listener);
    }

    @Override
    public void login(Context context, GameULoginListener listener) {
        loginPlatform(context, listener);
    }

    /**
     * Sends the channel's user to the union backend; its answer goes to loginSuccess.
     */
    public void loginVerifyToken(Context context, GameUPlatformUser user, final GameULoginListener listener) {
        // On code 0, the raw body goes on to loginSuccess, which parses it again to read the
        // token. pid comes from UNION_PID, so params must already be loaded.
        post("login", new Answer() {
            public void ok(String body, JSONObject json) {
                loginSuccess(body, listener);
            }

            public void fail(int code, String msg) {
                listener.loginFail(code, msg);
            }
        }, "puid", user.getPuid(), "ptoken", user.getPtoken(), "pdata", user.getPdata(),
                "pid", GameUSDK.getInstance().getPlatformId());
    }

    /**
     * data is the union backend's login answer; its "token" becomes the GameUser's token.
     */
    public void loginSuccess(String data, GameULoginListener listener) {
        try {
            // For example, {"code":0,"token":"abc"} gives a GameUser with token "abc". With
            // {"code":0}, getString throws, and the listener gets loginFail(-1, ...) with the body
            // in the message.
            listener.loginSuccess(new GameUser(new JSONObject(data).getString("token")));
        } catch (JSONException e) {
            listener.loginFail(-1, "bad login answer: " + data);
        }
    }

    /**
     * Creates the order at the union backend, then hands its answer to payPlatform.
     */
    @Override
    public void pay(final Context context, final GameUOrder order, final GameUPayListener listener) {
        // Numeric order fields go through String.valueOf, so they are never null and always sent.
        // The String fields and payExtData are sent only when they are not null.
        post("order", new Answer() {
            public void ok(String body, JSONObject json) throws JSONException {
                // getString throws when orderId is missing. post catches that JSONException and
                // reports fail(-1, ...), so payPlatform is never reached without an orderId key.
                payPlatform(context, order, json.getString("orderId"), body, listener);
            }

            public void fail(int code, String msg) {
                listener.payFail(code, msg);
            }
        }, "cpOrderId", order.getCpOrderId(), "productId", order.getProductId(),
                "productName", order.getProductName(), "realPayMoney", String.valueOf(order.getRealPayMoney()),
                "radio", String.valueOf(order.getRadio()), "serverId", String.valueOf(order.getServerId()),
                "serverName", order.getServerName(), "roleId", order.getRoleId(), "roleName", order.getRoleName(),
                "orderTime", order.getOrderTime(), "sign", order.getSign(), "ext", order.getExt(),
                "childGameId", order.getChildGameId(), "payExtData", payExtData);
    }

    /** A union backend answer: code 0 goes to ok, any other code or a failed request to fail. */
    private interface Answer {
        /**
         * Declares JSONException so that implementations can read fields with getString and let
         * post turn a missing field into fail(-1, ...).
         */
        void ok(String body, JSONObject json) throws JSONException;

        void fail(int code, String msg);
    }

    /**
     * POSTs the fields (name, value pairs; null values are left out) to UNION_URL + path.
     */
    private void post(String path, final Answer answer, String... fields) {
        // The path is appended to UNION_URL as it is, so the base must end with the separator: a
        // base ending in /api/ plus the path order gives /api/order.
        RequestParams request = new RequestParams(GameUSDK.getInstance().getParams().getString("UNION_URL") + path);
        // fields alternates names and values, so its length must be even. An odd count makes
        // fields[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            // Skipping null values means an absent field is not sent at all, rather than being
            // sent as the text null.
            if (fields[i + 1] != null) {
                request.addBodyParameter(fields[i], fields[i + 1]);
            }
        }
        x.http().post(request, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    // A missing code defaults to -1 and so counts as failure. For example,
                    // {"code":3,"msg":"expired"} gives fail(3, "expired"), and a missing msg gives
                    // an empty message.
                    int code = json.optInt("code", -1);
                    if (code == 0) {
                        answer.ok(body, json);
                    } else {
                        answer.fail(code, json.optString("msg"));
                    }
                } catch (JSONException e) {
                    // Catches both a body that is not JSON and a JSONException thrown inside ok,
                    // and reports either one as code -1 with the body.
                    answer.fail(-1, "bad answer: " + body);
                }
            }

            @Override
            public void onError(Throwable cause, boolean isOnCallback) {
                // Request errors and cancellation both become code -1; isOnCallback is ignored.
                answer.fail(-1, cause.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelled) {
                answer.fail(-1, cancelled.getMessage());
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Answers false for every name unless a subclass overrides it.
        return false;
    }

    /**
     * The defaults from here on do nothing and call no listener, unless a subclass overrides them.
     */
    @Override
    public void logout(Context context, GameULogoutListener listener) {
    }

    @Override
    public void exit(Context context, GameUExitListener listener) {
    }

    /** No features here: always performFail. */
    @Override
    public void performFeature(int featureId, GameUGoPageListener listener) {
        listener.performFail(-1, "feature " + featureId + " not supported");
    }

    @Override
    public void reportData(GameUGameData gameData) {
    }

    @Override
    public void postGiftCode(String code) {
    }

    @Override
    public void realNameRegister() {
    }

    @Override
    public void queryAntiAddiction(Context context, GameURealNameListener listener) {
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        // Replaces the constructor's context with the activity, so a subclass reading
        // platformContext afterwards gets the activity.
        platformContext = activity;
    }

    @Override
    public void onCreate(Bundle bundle) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
