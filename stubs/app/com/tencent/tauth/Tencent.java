// Stand-in for the QQ sign-in SDK (not rebuilt here): starts QQ's sign-in by intent and turns the
// result intent QQ hands back into a listener call.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** The request code of the sign-in activity. */
    public static final int REQUEST_LOGIN = 11101;
    /** The intent action QQ's sign-in activity answers to. */
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_SCOPE = "scope";
    /** In the result: QQ's answer as JSON text. */
    public static final String EXTRA_RESPONSE = "response";
    /** In the result, when QQ answers with an error: its code, message and detail. */
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";
    public static final String EXTRA_ERROR_DETAIL = "error_detail";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Starts QQ's sign-in; its result reaches onActivityResultData through the activity. */
    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_SCOPE, scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * A result without data or not RESULT_OK is a cancel, one with an error code an error;
     * otherwise the answer (null when it is not JSON) goes to onComplete.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data,
                                            IUiListener listener) {
        // requestCode is ignored and nothing is returned here, unlike the SDK, whose
        // onActivityResultData returns a boolean and acts only on its own request codes.
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.hasExtra(EXTRA_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, 0),
                    data.getStringExtra(EXTRA_ERROR_MESSAGE), data.getStringExtra(EXTRA_ERROR_DETAIL)));
        } else {
            try {
                listener.onComplete(new JSONObject(String.valueOf(data.getStringExtra(EXTRA_RESPONSE))));
            } catch (JSONException e) {
                listener.onComplete(null);
            }
        }
    }
}
