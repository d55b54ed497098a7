/*
 * Builds and shows the account login dialog, keeps a comma-separated history of accounts that
 * logged in, and offers them in a drop-down. showLogin must run first: it stores the activity and
 * widgets in static fields that the static helpers (saveHistory, loadHistory, checkPhone,
 * handleLoginNames) read later, and it calls initPopup to build the drop-down. Typing in the
 * account box calls checkPhone, whose server reply can refill the drop-down through
 * handleLoginNames. The login button posts the credentials and, on status "1", saves history and
 * passes the JSON reply with the caller's BaseCallBack to SdkUtils.handleLoginResponse.
 */
package com.ixvilia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import thirdparty.config.store.ConfigStore;

import com.ixvilia.ui.TextAdapter;
import com.ixvilia.common.ServerUrls;
import com.ixvilia.help.web.HelpWebDialog;
import com.ixvilia.util.QqLogin;
import com.ixvilia.util.SdkUtils;
import com.ixvilia.util.WechatLogin;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog {
    /**
     * Static, like most widgets here, so the static helpers and the callbacks reach the views of
     * the latest showLogin call; each new call replaces them.
     */
    private static EditText accountInput;
    private EditText passwordInput;
    private TextView protocolText;
    private ImageView loginButton;
    private CheckBox agreeCheckBox;
    /**
     * Last status from the phone check reply; only "1" and "2" lead to any action.
     */
    private static String loginStatus;
    /**
     * Backing list for the drop-down; handleLoginNames clears and refills it, and the arrow click
     * replaces it with a fresh loadHistory result.
     */
    private static ArrayList<String> historyList;
    private ImageView wechatLoginButton;
    private ImageView qqLoginButton;
    private ImageView mobileLoginButton;
    private static String phoneCheckUrl = ServerUrls.phoneExistsUrl;
    /**
     * Recreated on every showLogin call; it is dismissed on a successful password login or when
     * the phone button switches flows.
     */
    public static Dialog loginDialog;
    /**
     * Compared with the activity passed to showLogin to decide whether the cached popup can be
     * reused.
     */
    private static Activity activity;
    private static ImageView accountArrow;
    private static ImageView clearPasswordButton;
    private ListView accountListView;
    private static TextAdapter accountAdapter;
    /**
     * Built lazily by initPopup and kept across showLogin calls on the same activity; set to null
     * when a different activity is passed, so it is rebuilt for that activity.
     */
    private static PopupWindow accountPopup;
    /**
     * Shown while the login request runs; handleLoginNames also dismisses it if it is still
     * showing.
     */
    private static AlertDialog progressDialog;
    /**
     * Raw login_names value from the phone check; several names are separated by ";".
     */
    private static String loginNames;
    private String loginUrl = ServerUrls.loginUrl;

    /**
     * Finds layouts, ids and styles by name at run time in the app's own package;
     * Resources.getIdentifier returns 0 when no resource has that name.
     */
    public static int getResourceId(String string, String defType, Context context) {
        return context.getResources().getIdentifier(string, defType,
                context.getPackageName());
    }

    /**
     * Appends phone and a trailing comma to the "history" string unless it is already there; the
     * arrow is made visible either way. It needs showLogin to have set activity and accountArrow.
     * Example: with history "a,b,", saving "c" stores "a,b,c,".
     */
    public static void saveHistory(String phone) {
        accountArrow.setVisibility(View.VISIBLE);
        SharedPreferences searchPrefs = activity.getSharedPreferences(
                "search_history", Context.MODE_PRIVATE);
        String history = searchPrefs.getString("history", "");
        StringBuilder newStr = new StringBuilder(history).append(phone + ",");
        // The leading comma lets the first entry match, and the surrounding commas stop "12" from
        // matching inside "123". Example: with "a,b," and phone "b", the text ",a,b," contains
        // ",b," so nothing is written.
        if (("," + history).contains("," + phone + ",")) {
            return;
        }
        SharedPreferences.Editor localEditor = searchPrefs.edit();
        localEditor.putString("history", newStr.toString());
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        localEditor.commit();
    }

    /**
     * Returns the agreement checkbox state and shows a toast when it is unchecked; the password,
     * WeChat and QQ paths all call it before doing anything else.
     */
    private boolean checkAgreement() {
        boolean isChecked = agreeCheckBox.isChecked();
        if (!isChecked) {
            SdkManager.showToast(("您还未阅读并同意《Demo 用户协议及隐私政策》"));
        }
        return isChecked;
    }

    /**
     * Runs after a phone check returns status "1" or "2". It removes "phone" from ConfigStore and
     * saves the typed text under "phoneno". Only when loginNames contains ";" does it save each
     * name under "loginName", refill the drop-down with them and toggle it. Example: "u1;u2" gives
     * the items [u1, u2], while a lone "u1" has no ";" and leaves the list unchanged.
     */
    private static void handleLoginNames() {
        ConfigStore.remove("phone");
        SdkUtils.saveSearchHistory(activity, "phoneno", accountInput.getText().toString());
        if (loginNames.contains(";")) {
            String[] loginNamesArray = loginNames.split(";");
            historyList.clear();
            for (int i = 0; i < loginNamesArray.length; i++) {
                SdkUtils.saveSearchHistory(activity, "loginName", loginNamesArray[i]);
                historyList.add(loginNamesArray[i]);
            }
            accountAdapter.setItems(historyList);
            // Toggle: an open popup is closed; otherwise it drops below the account box, offset
            // 200 px right and 250 px up, and any login progress dialog is closed.
            if (accountPopup.isShowing()) {
                accountPopup.dismiss();
            } else {
                accountPopup.showAsDropDown(accountInput, 200, -250);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Creates the drop-down once per activity, with a content-sized PopupWindow whose list comes
     * from loadHistory. The popup is outside-touchable and focusable, so taps elsewhere close it.
     * It is always closed when this method returns.
     */
    private void initPopup() {
        if (accountPopup == null) {
            historyList = loadHistory();
            accountAdapter = new TextAdapter(activity, historyList);
            View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(getResourceId("popwin", "layout", activity), null, true);
            accountListView = (ListView) view.findViewById(getResourceId("ll_pop", "id", activity));
            accountListView.setAdapter(accountAdapter);
            accountPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            accountPopup.setAnimationStyle(getResourceId("PopupAnimation", "style", activity));
            accountPopup.setOutsideTouchable(true);
            accountPopup.setFocusable(true);
            accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Setting the text fires the account box watcher, which reruns checkPhone for
                    // the chosen entry.
                    accountInput.setText(historyList.get(position));
                    accountPopup.dismiss();
                }
            });
            // Tapping the popup's background also closes it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountPopup.dismiss();
                }
            });
        }
        if (accountPopup.isShowing()) {
            accountPopup.dismiss();
        }
    }

    /**
     * Splits the "history" string on commas and returns the entries newest first. Example:
     * "a,b,c," splits to [a, b, c] because String.split drops trailing empty strings, and comes
     * back as [c, b, a]. With nothing stored, the default "," splits to no entries and the list is
     * empty.
     */
    public static ArrayList<String> loadHistory() {
        ArrayList<String> localArrayList = new ArrayList<String>();
        SharedPreferences searchPrefs = activity.getSharedPreferences(
                "search_history", Context.MODE_PRIVATE);
        String[] arrayOfString = searchPrefs.getString("history", ",")
                .split(",");
        // Walks backwards because saveHistory appends, so index 0 ends up as the most recent
        // account.
        int i = arrayOfString.length - 1;
        while (i >= 0) {
            localArrayList.add(arrayOfString[i]);
            i -= 1;
        }
        return localArrayList;
    }

    /**
     * Called on every change to the account text; it posts only when SdkUtils.isPhoneNumber
     * accepts the text. Statuses "1" and "2" both store the phone in ConfigStore and call
     * handleLoginNames. Other statuses, cancellation and network errors change nothing, and JSON
     * errors only print a stack trace.
     */
    private static void checkPhone() {
        Boolean matches = SdkUtils.isPhoneNumber(accountInput.getText().toString());
        if (matches) {
            RequestParams request = new RequestParams(phoneCheckUrl);
            request.addBodyParameter("login_phone", accountInput.getText().toString());
            x.http().post(request, new Callback.CommonCallback<String>() {
                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        loginStatus = object.getString("status");
                        // getString throws JSONException if login_names is absent, so such a reply
                        // never reaches the status checks.
                        loginNames = object.getString("login_names");
                        if (loginStatus.equals("1")) {
                            ConfigStore.put("phone", accountInput.getText().toString());
                            handleLoginNames();
                        } else if (loginStatus.equals("2")) {
                            ConfigStore.put("phone", accountInput.getText().toString());
                            handleLoginNames();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cancelled) {

                }

                @Override
                public void onError(Throwable e, boolean isCallback) {

                }
            });

        }
    }

    /**
     * Builds a new dialog and rewires every widget on each call. Back presses and outside taps
     * cannot close the dialog.
     */
    public void showLogin(Activity context, BaseCallBack baseCallBack) {
        // A different activity invalidates the cached popup, whose views belong to the old
        // activity; initPopup then rebuilds it.
        if (activity != context) {
            accountPopup = null;
        }
        activity = context;
        initPopup();
        loginDialog = new Dialog(activity, getResourceId("MyDialogStyle", "style", activity));
        loginDialog.setCancelable(false);
        loginDialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(getResourceId("dialog_login", "layout", activity), null);
        //登录窗口的控件
        accountArrow = (ImageView) view.findViewById(getResourceId("iv_zhanghaojiantou", "id", activity));
        clearPasswordButton = (ImageView) view.findViewById(getResourceId("iv_wangjimima", "id", activity));
        accountInput = (EditText) view.findViewById(getResourceId("et_zhanghao", "id", activity));
        passwordInput = (EditText) view.findViewById(getResourceId("et_mima", "id", activity));
        loginButton = (ImageView) view.findViewById(getResourceId("iv_intogame", "id", activity));
        mobileLoginButton = (ImageView) view.findViewById(getResourceId("iv_mzcmphone", "id", activity));
        wechatLoginButton = (ImageView) view.findViewById(getResourceId("iv_weixin_login", "id", activity));
        qqLoginButton = (ImageView) view.findViewById(getResourceId("iv_qq_login", "id", activity));
        ImageView helpButton = view.findViewById(getResourceId("iv_login_help", "id", activity));
        protocolText = view.findViewById(getResourceId("txUserPro", "id", activity));
        agreeCheckBox = view.findViewById(getResourceId("chAgree", "id", activity));
        // Prefills the most recent account (index 0 of loadHistory) and the value stored under
        // "mm", passed through SdkUtils.encodeShift; a successful login writes that key through
        // SdkUtils.decodeShift.
        int count = loadHistory().size();
        if (loadHistory() != null && count != 0) {
            accountArrow.setVisibility(View.VISIBLE);
            accountInput.setText(loadHistory().get(0));
            String password = ConfigStore.get("mm", "");
            passwordInput.setText(SdkUtils.encodeShift(password));
        }
        // The password clear button starts visible whenever an account was prefilled.
        if (accountInput.getText().length() > 0) {
            clearPasswordButton.setVisibility(View.VISIBLE);
        }
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on each edit, so every change that leaves a text accepted by isPhoneNumber
                // sends a new server check.
                checkPhone();
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The isShown checks skip redundant visibility changes; the button appears for any
                // non-empty password and hides when the password is emptied.
                if (s.length() > 0 && !clearPasswordButton.isShown()) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else if (s.length() == 0 && clearPasswordButton.isShown()) {
                    clearPasswordButton.setVisibility(View.GONE);
                }
            }
        });
        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HelpWebDialog reads the page and heading from the "url" and "title" argument
                // keys.
                Bundle bundle = new Bundle();
                bundle.putString("url", ServerUrls.serviceUrl);
                bundle.putString("title", "帮助");
                DialogFragment helpDialog = new HelpWebDialog();
                helpDialog.setArguments(bundle);
                helpDialog.show(activity.getFragmentManager(), "help");
            }
        });
        mobileLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this dialog before opening RegisterDialog, and hands it the same
                // callback.
                loginDialog.dismiss();
                RegisterDialog registerDialog = new RegisterDialog();
                registerDialog.show(activity, baseCallBack);
            }
        });
        accountArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads from storage so that accounts saved since the popup was built appear.
                historyList = loadHistory();
                accountAdapter.setItems(historyList);
                if (accountPopup.isShowing()) {
                    accountPopup.dismiss();
                } else {
                    accountPopup.showAsDropDown(accountInput, 200, -250);
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: an empty account or password first, then the agreement;
                // either failure returns before any progress dialog or request.
                boolean checkAccount = TextUtils.isEmpty(accountInput.getText().toString());
                boolean checkPassword = TextUtils.isEmpty(passwordInput.getText().toString());
                if (checkAccount || checkPassword) {
                    SdkManager.showToast(("用户名或密码为空！"));
                    return;
                }
                boolean checkAgree = checkAgreement();
                if (!checkAgree) {
                    return;
                }
                // Kept in the static field so that the callbacks below and handleLoginNames can
                // dismiss it.
                progressDialog = new AlertDialog.Builder(activity).setTitle("登录").setMessage("正在登录...").show();
                RequestParams request = new RequestParams(loginUrl);
                request.addBodyParameter("username", accountInput.getText().toString());
                request.addBodyParameter("password", passwordInput.getText().toString());
                request.addBodyParameter("cid", ServerUrls.cid);
                request.addBodyParameter("ccid", ServerUrls.ccid);
                request.addBodyParameter("ccgame_id", ServerUrls.gameId);
                request.addBodyParameter("creative", "h5");
                request.addBodyParameter("vs", "130");
                request.addBodyParameter("imei", SdkUtils.getDeviceId(SdkManager.appContext));
                request.addBodyParameter("imsi", SdkUtils.getSubscriberId(SdkManager.appContext));
                x.http().post(request, new Callback.CommonCallback<String>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSuccess(String response) {
                        // Dismissed first, whatever the reply holds.
                        progressDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            String zhuceStatus = object.getString("status");
                            // Only "1" means success: the dialog closes, the account joins the
                            // history, the password is stored under "mm" after
                            // SdkUtils.decodeShift, and the full reply goes to
                            // SdkUtils.handleLoginResponse with the caller's callback. "2" shows
                            // the wrong-credentials toast, and any other status shows the
                            // empty-input toast.
                            if (zhuceStatus.equals("1")) {
                                loginDialog.dismiss();
                                saveHistory(accountInput.getText().toString());
                                ConfigStore.put("mm", SdkUtils.decodeShift(passwordInput.getText().toString()));
                                SdkUtils.handleLoginResponse(baseCallBack, object);
                            } else {
                                if (zhuceStatus.equals("2")) {
                                    Toast.makeText(activity, "用户不存在或登录密码错误！", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activity, "用户名或密码为空！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not JSON or has no "status" is reported to
                            // SdkManager.getInstance().onLoginError().
                            SdkManager.getInstance().onLoginError();
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cancelled) {
                        // Cancellation and network errors both close the progress dialog and show
                        // the same toast; the login dialog stays open for another try.
                        progressDialog.dismiss();
                        Toast.makeText(activity, "请检测网络或者输入格式错误！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable e, boolean isCallback) {
                        progressDialog.dismiss();
                        Toast.makeText(activity, "请检测网络或者输入格式错误！", Toast.LENGTH_SHORT).show();

                    }
                });
            }

        });
        accountInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        wechatLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat login also requires the agreement, leaves this dialog open and passes
                // baseCallBack to WechatLogin.login.
                boolean checkAgree = checkAgreement();
                if (!checkAgree) {
                    return;
                } else {
                    WechatLogin.login(activity, baseCallBack);
                }
            }
        });
        qqLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as WeChat: the agreement is required first, then baseCallBack goes to
                // QqLogin.login.
                boolean checkAgree = checkAgreement();
                if (!checkAgree) {
                    return;
                } else {
                    QqLogin.login(activity, baseCallBack);
                }
            }
        });
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page in HelpWebDialog under the "prot" tag, using the same
                // argument keys as the help button.
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://h5.sdk.example/uc/user/protocolv2");
                bundle.putString("title", "《Demo 用户协议及隐私政策》");
                DialogFragment helpDialog = new HelpWebDialog();
                helpDialog.setArguments(bundle);
                helpDialog.show(activity.getFragmentManager(), "prot");
            }
        });
        // The view is added with wrap-content size only after every listener is wired, and the
        // dialog is then shown.
        loginDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!loginDialog.isShowing()) {
            loginDialog.show();
        }
    }
}
