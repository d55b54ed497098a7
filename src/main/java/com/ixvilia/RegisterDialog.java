/*
 * Shows a phone-number registration dialog. The dialog has SMS-code entry, third-party login
 * icons, help and agreement pages, and a popup list of saved numbers or account names. show
 * inflates the layout, stores the activity, callback and views in static fields, and wires the
 * listeners. The register button opens a loading dialog and calls checkPhone, which posts the
 * number and, on status 1 or 2, calls submitRegister. That method posts the registration at once
 * when one login name comes back, or fills the popup with several names so a tap on one sends the
 * request; SendCodeTimer locks the send-code button for 60 seconds.
 */
package com.ixvilia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import thirdparty.config.store.ConfigStore;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;
import com.ixvilia.common.ServerUrls;
import com.ixvilia.help.web.HelpWebDialog;
import com.ixvilia.ui.TextAdapter;
import com.ixvilia.util.QqLogin;
import com.ixvilia.util.SdkUtils;
import com.ixvilia.util.WechatLogin;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册方式选择dialog
 */
public class RegisterDialog {

    /**
     * Most state here is static, so a second show replaces the dialog, activity, callback and
     * views that the static checkPhone and submitRegister read; those methods act on whichever
     * dialog was shown last.
     */
    public static Dialog dialog;
    private static Activity activity;
    private static BaseCallBack callBack;
    /**
     * The endpoints are copied from ServerUrls once, when the class is initialised, so later
     * assignments to those ServerUrls fields are not seen here.
     */
    private static String CHECK_PHONE = ServerUrls.phoneExistsUrl;
    private static String REGISTER_PHONE = ServerUrls.phoneSignupUrl;
    /**
     * Set by each submitRegister reply. When the reply has no error key it falls back to a fixed
     * failure text, and it is toasted only when the status is not 1 or 2.
     */
    private static String errorMsg;
    private static EditText phoneInput;
    private static ImageView phoneDropdownIcon;
    private static PopupWindow phonePopup;
    private CheckBox agreeCheckBox;
    private ListView historyList;
    /**
     * Status string from the last checkPhone reply. Only the values 1 and 2 lead on to
     * submitRegister.
     */
    private static String phoneStatus = "";
    /**
     * Public and static. It holds the login_names text from the last checkPhone reply, either one
     * name or several joined by ';', and it decides which branch submitRegister takes.
     */
    public static String loginNames = "";
    private static EditText codeInput;
    private String sendCodeUrl = ServerUrls.smsSendUrl;
    private String codeStatus;
    /**
     * Created by the register click before any request whose callbacks dismiss it, and shared by
     * all of those callbacks; it stays null until the first register click.
     */
    private static AlertDialog loadingDialog = null;
    /**
     * Backs historyAdapter and is read by position in the popup's item listener. It normally holds
     * saved phone numbers, but submitRegister replaces its contents with account names when
     * several come back.
     */
    private static ArrayList<String> phoneHistory;
    private static TextAdapter historyAdapter;
    private ImageView registerButton;
    private TextView sendCodeButton;
    private ImageView closeIcon;
    private AlertDialog.Builder loadingDialogBuilder;
    private ImageView qqLoginIcon;
    private ImageView weixinLoginIcon;
    private ImageView weiboLoginIcon;
    private static String registerStatus = "";
    private TextView protocolText;
    /**
     * True from the moment submitRegister fills the popup with account names until the next item
     * click, which resets it. It decides whether a click registers with that name or only copies
     * the entry into the phone field.
     */
    private static Boolean multipleAccounts = false;

    /**
     * Resolves resources by name at runtime, so the named layouts, ids, styles and drawables must
     * exist in the host package. getIdentifier returns 0 when no resource matches.
     */
    public static int getResourceId(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Guards every action that signs in or registers. It returns the checkbox state and shows a
     * toast when the box is unchecked, so callers simply skip their work on false.
     */
    private boolean checkAgreement() {
        boolean isAgree = agreeCheckBox.isChecked();
        if (!isAgree) {
            com.ixvilia.SdkManager.showToast("您还未阅读并同意《Acme 用户协议及隐私政策》");
        }
        return isAgree;
    }

    /**
     * Builds a new Dialog on each call. The popup is kept across calls for the same activity but
     * dropped when the activity changes, because it was inflated from the old one; initPhonePopup
     * then builds a replacement.
     */
    public void show(Activity context, BaseCallBack listener) {
        if (activity != context) {
            phonePopup = null;
        }
        callBack = listener;
        activity = context;
        // Must run after activity is assigned, because initPhonePopup reads the static activity
        // field.
        initPhonePopup();
        dialog = new Dialog(context, getResourceId("MyDialogStyle", "style", context));
        // Back presses and outside touches do not close the dialog. The close icon is the way out,
        // and it hands off to switchAccount.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(getResourceId("dialog_register", "layout", context), null);
        phoneDropdownIcon = (ImageView) dialogView.findViewById(getResourceId("iv_shoujihao", "id", context));
        phoneInput = (EditText) dialogView.findViewById(getResourceId("et_shoujihao", "id", context));
        codeInput = (EditText) dialogView.findViewById(getResourceId("et_yanzhengma", "id", context));
        registerButton = (ImageView) dialogView.findViewById(getResourceId("iv_register_intogame", "id", context));
        sendCodeButton = (TextView) dialogView.findViewById(getResourceId("iv_yanzhengma", "id", context));
        closeIcon = (ImageView) dialogView.findViewById(getResourceId("iv_tangmenzhanghao", "id", context));
        qqLoginIcon = (ImageView) dialogView.findViewById(getResourceId("iv_qq_login", "id", context));
        weixinLoginIcon = (ImageView) dialogView.findViewById(getResourceId("iv_weixin_login", "id", context));
        weiboLoginIcon = (ImageView) dialogView.findViewById(getResourceId("iv_weibo_login", "id", context));
        ImageView helpIcon = (ImageView) dialogView.findViewById(getResourceId("iv_login_help", "id", context));
        protocolText = (TextView) dialogView.findViewById(getResourceId("txUserPro", "id", context));
        agreeCheckBox = (CheckBox) dialogView.findViewById(getResourceId("chAgree", "id", context));

        // Whether any numbers are saved under phoneno decides whether the dropdown icon is shown
        // and whether the field is prefilled with the number last stored under the phone key.
        int len = SdkUtils.getSearchHistory(context, "phoneno").size();

        if (SdkUtils.getSearchHistory(context, "phoneno") == null || len == 0) {
        } else {
            phoneDropdownIcon.setVisibility(View.VISIBLE);
            phoneInput.setText(ConfigStore.get("phone"));
        }

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("url", ServerUrls.serviceUrl);
                args.putString("title", "帮助");
                DialogFragment newFragment = new HelpWebDialog();
                newFragment.setArguments(args);
                newFragment.show(context.getFragmentManager(), "help");
            }
        });
        qqLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QQ and WeChat icons pass the caller's listener straight to those login
                // helpers, but only after the agreement box is ticked.
                if (checkAgreement()) {
                    QqLogin.login(context, listener);
                }
            }
        });

        weixinLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAgreement()) {
                    WechatLogin.login(context, listener);
                }
            }
        });

        weiboLoginIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validates the number first. The 60-second countdown then starts before the
                // request, so the button stays locked while the request is in flight.
                if (SdkUtils.isPhoneNumber(phoneInput.getText().toString())) {
                    // 60 * 1000 ms counted in 1000 ms steps, so onTick runs about once a second
                    // until the 60 seconds have elapsed.
                    final SendCodeTimer timer = new SendCodeTimer(60 * 1000, 1000);
                    timer.start();
                    RequestParams req = new RequestParams(sendCodeUrl);
                    req.addBodyParameter("phone", phoneInput.getText().toString());
                    // Stored before the reply arrives, so the next show prefills this number even
                    // if sending fails.
                    ConfigStore.put("phone", phoneInput.getText().toString());
                    x.http().post(req, new Callback.CommonCallback<String>() {
                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cancelled) {

                        }

                        @Override
                        public void onSuccess(String o) {
                            try {
                                JSONObject json = new JSONObject(o);
                                String rmTimes = null;
                                String error = null;
                                // Each key is read only after a has check, so a missing key does
                                // not throw here.
                                if (json.has("status")) {
                                    codeStatus = json.getString("status");
                                }
                                if (json.has("rm_times")) {
                                    rmTimes = json.getString("rm_times");
                                } else {
                                    // When the reply has no rm_times, onFinish is called directly
                                    // to restore the button and cancel stops further ticks. cancel
                                    // alone would leave the countdown text showing and the button
                                    // unclickable.
                                    timer.onFinish();
                                    timer.cancel();
                                }
                                if (json.has("error")) {
                                    error = json.getString("error");
                                }

                                // The error text is toasted for every reply that parses, whatever
                                // its status.
                                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            // A network failure also unlocks the button right away.
                            timer.onFinish();
                            timer.cancel();
                            Toast.makeText(context, "请检测网络或者输入格式错误！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(context, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                }

            }
        });
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("url", "https://h5.acme.example/uc/user/protocolv2");
                args.putString("title", "《Acme 用户协议及隐私政策》");
                DialogFragment newFragment = new HelpWebDialog();
                newFragment.setArguments(args);
                newFragment.show(context.getFragmentManager(), "prot");
            }
        });

        // Reloads the saved numbers into phoneHistory before toggling, so the popup lists phone
        // numbers even after submitRegister filled it with account names.
        phoneDropdownIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneHistory.clear();
                phoneHistory = SdkUtils.getSearchHistory(context, "phoneno");
                historyAdapter.setItems(phoneHistory);
                if (phonePopup.isShowing()) {
                    phonePopup.dismiss();
                } else {
                    // Offsets are pixels from the field's lower-left corner: 200 to the right and
                    // 250 upward.
                    phonePopup.showAsDropDown(phoneInput, 200, -250);
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAgreement()) {
                    // The loading dialog opens before validation, so each failing check below must
                    // dismiss it. On valid input, checkPhone's callbacks dismiss it instead.
                    loadingDialogBuilder = new AlertDialog.Builder(context);
                    loadingDialog = loadingDialogBuilder.setTitle("提交中！").setMessage("请稍等").show();
                    if (SdkUtils.isPhoneNumber(phoneInput.getText().toString())) {
                        // The code must be exactly 6 characters. For example, 12345 is rejected
                        // here with a toast.
                        if (codeInput.getText().toString() != null && codeInput.getText().toString().length() == 6) {

                            checkPhone();

                        } else {
                            Toast.makeText(context, "请输入6位验证码！", Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                        }

                    } else {
                        loadingDialog.dismiss();
                        Toast.makeText(context, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing dismisses the dialog and passes control to SdkManager's account switch
                // rather than just hiding it.
                dialog.dismiss();
                SdkManager.getInstance().switchAccount();
            }
        });

        // The inflated view is added with wrap_content sizing, so the dialog takes the size of the
        // layout.
        dialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    /**
     * Asks the server whether the number is registered. The number is checked again because this
     * static method reads the current field text, and an invalid number sends nothing.
     */
    private static void checkPhone() {
        if (SdkUtils.isPhoneNumber(phoneInput.getText().toString())) {
            RequestParams request = new RequestParams(CHECK_PHONE);
            request.addBodyParameter("login_phone", phoneInput.getText().toString());
            x.http().post(request, new Callback.CommonCallback<String>() {
                @Override
                public void onFinished() {
                    // In xUtils, onFinished runs after success, error or cancel. Dismissing a
                    // dialog that is already dismissed does nothing, so the repeated dismiss calls
                    // are harmless.
                    loadingDialog.dismiss();
                }

                @Override
                public void onCancelled(Callback.CancelledException cancelled) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onSuccess(String o) {
                    try {
                        loadingDialog.dismiss();
                        JSONObject json = new JSONObject(o);
                        // getString throws when status or login_names is missing. The catch then
                        // only prints the trace, so the flow stops with the loading dialog closed.
                        phoneStatus = json.getString("status");
                        loginNames = json.getString("login_names");
                        // Statuses 1 and 2 take the same path: the number is stored under the
                        // phone key and submitRegister runs. Any other status returns silently.
                        if (phoneStatus.equals("1")) {
                            ConfigStore.put("phone", phoneInput.getText().toString());
                        } else if (phoneStatus.equals("2")) {
                            ConfigStore.put("phone", phoneInput.getText().toString());
                        } else {
                            return;
                        }
                        submitRegister();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Saves the number to the phoneno history and shows the dropdown icon, then branches on
     * loginNames. Several names are stored under loginName and listed in the popup to wait for a
     * tap; a single name is registered at once.
     */
    private static void submitRegister() {
        SdkUtils.saveSearchHistory(activity, "phoneno", phoneInput.getText().toString());
        phoneDropdownIcon.setVisibility(View.VISIBLE);
        if (loginNames.contains(";")) {
            multipleAccounts = true;
            // split drops trailing empty strings, so "a;b;" yields the two names "a" and "b".
            String[] loginNameArray = loginNames.split(";");
            phoneHistory.clear();
            for (int i = 0; i < loginNameArray.length; i++) {
                SdkUtils.saveSearchHistory(activity, "loginName", loginNameArray[i]);
                phoneHistory.add(loginNameArray[i]);
            }
            historyAdapter.setItems(phoneHistory);

            // If the popup is already open, this branch closes it rather than showing the names.
            if (phonePopup.isShowing()) {
                phonePopup.dismiss();
            } else {
                phonePopup.showAsDropDown(phoneInput, 200, -250);
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        } else {
            SdkUtils.saveSearchHistory(activity, "loginName", loginNames);
            RequestParams request = new RequestParams(REGISTER_PHONE);
            // When the field holds a phone number, it is sent as login_phone together with the
            // server's login name. Otherwise the field text is sent as the login name and the
            // phone comes from the stored phone key.
            if (SdkUtils.isPhoneNumber(phoneInput.getText().toString())) {
                request.addBodyParameter("login_phone", phoneInput.getText().toString());
                request.addBodyParameter("login_name", loginNames);
            } else {
                request.addBodyParameter("login_phone", ConfigStore.get("phone"));
                request.addBodyParameter("login_name", phoneInput.getText().toString());
            }
            // The SMS code, channel and game ids, and device ids complete the same body that the
            // popup's item click sends.
            request.addBodyParameter("code", codeInput.getText().toString());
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
                    loadingDialog.dismiss();
                }

                @Override
                public void onCancelled(Callback.CancelledException cancelled) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onSuccess(String o) {
                    loadingDialog.dismiss();
                    try {
                        JSONObject object = new JSONObject(o);
                        // status is required. A reply without it throws, and the catch reports a
                        // login error.
                        registerStatus = object.getString("status");
                        if (object.has("error")) {

                            errorMsg = object.getString("error");
                        } else {
                            errorMsg = "注册失败！";
                        }
                        // Status 1 or 2 counts as success. The number is added to history, the
                        // dialog closes and the reply goes to handleLoginResponse with the stored
                        // callback.
                        if (registerStatus.equals("1") || registerStatus.equals("2")) {

                            SdkUtils.saveSearchHistory(activity, "history", phoneInput.getText().toString());

                            // user_id is read before the dialog closes. A success reply without it
                            // therefore throws and ends in onLoginError with the dialog still
                            // open.
                            String user_id = object.getString("user_id");
                            dialog.dismiss();

                            SdkUtils.handleLoginResponse(callBack, object);
                            // The SMS code is stored under the mm key only after the login
                            // response has been handled.
                            ConfigStore.put("mm", codeInput.getText().toString());
                        } else {
                            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                            SdkManager.getInstance().onLoginError();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SdkManager.getInstance().onLoginError();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    loadingDialog.dismiss();
                }
            });

        }
    }

    /**
     * Builds the popup only while phonePopup is null, so its adapter, list and click listener are
     * created once and reused by later show calls; every call closes the popup if it is open.
     */
    private void initPhonePopup() {
        if (phonePopup == null) {
            // The adapter wraps the list loaded here. Later code replaces the phoneHistory
            // reference itself, so it calls setItems to keep the adapter in step.
            phoneHistory = SdkUtils.getSearchHistory(activity, "phoneno");
            historyAdapter = new TextAdapter(activity, phoneHistory);
            LayoutInflater inflaterDl = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popWindowLayout = inflaterDl.inflate(getResourceId("popwin", "layout", activity), null, true);
            historyList = (ListView) popWindowLayout.findViewById(getResourceId("ll_pop", "id", activity));
            historyList.setAdapter(historyAdapter);
            phonePopup = new PopupWindow(popWindowLayout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            phonePopup.setAnimationStyle(getResourceId("PopupAnimation", "style", activity));
            phonePopup.setOutsideTouchable(true);
            // Focusable and outside-touchable, so the list receives taps and a tap outside the
            // popup closes it.
            phonePopup.setFocusable(true);
            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    phonePopup.dismiss();
                    // After submitRegister listed several accounts, a tap registers with the
                    // chosen name and the phone field's text. Otherwise the tap only copies the
                    // chosen entry into the phone field.
                    if (multipleAccounts) {
                        // Cleared before the request is sent, so a later tap fills the field
                        // instead of sending again.
                        multipleAccounts = false;
                        RequestParams request = new RequestParams(REGISTER_PHONE);
                        request.addBodyParameter("login_phone", phoneInput.getText().toString());
                        request.addBodyParameter("login_name", phoneHistory.get(position));

                        request.addBodyParameter("code", codeInput.getText().toString());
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
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cancelled) {
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onSuccess(String o) {
                                loadingDialog.dismiss();
                                try {
                                    JSONObject object = new JSONObject(o);
                                    registerStatus = object.getString("status");
                                    if (registerStatus.equals("1") || registerStatus.equals("2")) {
                                        // History records the chosen account name here, while
                                        // submitRegister records the phone field's text.
                                        SdkUtils.saveSearchHistory(activity, "history", phoneHistory.get(position));
                                        // As in submitRegister, a success reply without user_id
                                        // throws before the dialog closes and ends in
                                        // onLoginError.
                                        String user_id = object.getString("user_id");
                                        dialog.dismiss();
                                        SdkUtils.handleLoginResponse(callBack, object);
                                    } else {
                                        SdkManager.getInstance().onLoginError();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    SdkManager.getInstance().onLoginError();
                                }
                            }

                            @Override
                            public void onError(Throwable throwable, boolean b) {
                                loadingDialog.dismiss();
                            }
                        });

                    } else {
                        phoneInput.setText(phoneHistory.get(position));
                    }
                }
            });
            // A tap on the popup's own background also closes it.
            popWindowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phonePopup.dismiss();
                }
            });

        }
        // Closes a popup left open, including one reused from an earlier show.
        if (phonePopup.isShowing()) {
            phonePopup.dismiss();
        }
    }

    /**
     * An inner class, so each timer reaches the sendCodeButton of the dialog instance that created
     * it. onTick locks and restyles the button; onFinish restores it.
     */
    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Clears the text and re-enables clicks. The white colour and 12 sp size set in onTick
            // are left unchanged.
            sendCodeButton.setText("");
            sendCodeButton.setClickable(true);
            sendCodeButton.setBackgroundResource(SdkUtils.getResourceId("phone_yanzheng_selextor", "drawable", activity));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            sendCodeButton.setBackgroundResource(SdkUtils.getResourceId("yanzhengma_waiting", "mipmap", activity));
            sendCodeButton.setTextColor(Color.WHITE);
            sendCodeButton.setTextSize(12);
            // Integer division drops the fraction. For example, 42500 ms left shows (42)秒后重试.
            sendCodeButton.setText("(" + millisUntilFinished / 1000 + ")秒后重试");
        }
    }

}
