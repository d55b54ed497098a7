/*
 * Shows a full-screen dialog whose WebView loads the server pay page for the static order and
 * reports the outcome through the static callback. Payment ends in one of three ways: the page
 * calls the "web" JavaScript bridge, a WeChat or Alipay URL hands off to an external app, or the
 * dialog closes unpaid. After a hand-off, onResume starts a timer that polls the order status
 * endpoint up to three times and reports success or cancel. If no session cookie is cached,
 * onCreateView first auto-logs in with the stored token and copies the resulting cookies into the
 * WebView before loading.
 */
package com.ixvilia.pay;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkManager;
import com.ixvilia.bean.Order;
import com.ixvilia.common.Reporter;
import com.ixvilia.common.ServerUrls;
import com.ixvilia.ui.floating.FloatingMenu;
import com.ixvilia.help.web.WebFragment;
import com.ixvilia.util.SdkUtils;

import thirdparty.config.store.ConfigStore;

import java.net.HttpCookie;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PayDialogFragment extends DialogFragment {

    WebView webView;
    /**
     * These are static so the poll task and JS bridge reach the same order and callback even after
     * the dialog is dismissed; each two-argument construction overwrites them for every instance.
     */
    static BaseCallBack callback;
    static Order order;
    static Timer timer;
    static OrderPollTask pollTask;

    /**
     * Counts poll ticks that sent a request; it is reset to 0 each time polling starts.
     */
    static int pollCount;
    ProgressDialog loadingDialog;
    /**
     * Set after the first page start so only one progress dialog is ever created per fragment;
     * later redirects do not reopen it.
     */
    boolean pageLoading = false;
    /**
     * True once an Alipay hand-off forced portrait; onResume or onDestroy then restores landscape
     * and clears it.
     */
    boolean orientationChanged = false;
    boolean paid = false;
    boolean paused = false;

    /**
     * Set when a WeChat or Alipay URL went to an external app; it silences the cancel report in
     * onDestroy and the bridge's success path, and makes onResume switch to polling.
     */
    boolean thirdPartyLaunched = false;

    public PayDialogFragment() {
    }

    public PayDialogFragment(Order order, BaseCallBack callBack) {
        this.callback = callBack;
        this.order = order;
    }

    /**
     * Posts message code 288 carrying the static order to SdkManager's handler; both success paths
     * call it after paid is set.
     */
    public void sendPayMessage(Order order) {
        Message message = new Message();
        message.what = 288;
        message.obj = PayDialogFragment.order;
        SdkManager.messageHandler.sendMessage(message);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the content view is attached, so it
        // comes first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        View view = inflater.inflate(
                SdkUtils.getResourceId("layout_pop_pay", "layout", getActivity()),
                (ViewGroup) window.findViewById(android.R.id.content), false);
        view.setBackgroundColor(Color.TRANSPARENT);
        ImageView imageView = (ImageView) view.findViewById(SdkUtils.getResourceId("iv_pay_dialog_close", "id", getActivity()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayDialogFragment.this.dismiss();
            }
        });
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        webView = (WebView) view.findViewById(SdkUtils.getResourceId("wv_pay", "id", getActivity()));
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置是否可以访问文件
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Appends "; 2217h5client" to the default user agent, which the server then sees on every
        // request from this WebView.
        String customUserAgent = webView.getSettings().getUserAgentString();
        customUserAgent = customUserAgent + "; 2217h5client";
        webView.getSettings().setUserAgentString(customUserAgent);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Any finished page closes the progress dialog; because it is created only once,
                // later pages show none.
                if(loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                if (!pageLoading) {
                    try {
                        // Creating the dialog can throw if the activity is gone; the failure is
                        // only logged and pageLoading is still set.
                        loadingDialog = new ProgressDialog(getActivity());
                        loadingDialog.setMessage("支付加载中....");
                        loadingDialog.setCancelable(true);
                        loadingDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pageLoading = true;
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                // Any certificate error cancels the load rather than proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                try {
                    // WeChat and Alipay pay URLs go to the system with ACTION_VIEW in a new task
                    // instead of loading in the WebView; returning true stops the WebView from
                    // navigating.
                    if (s.startsWith("weixin://wap/pay?") || s.startsWith("alipays://")) {
                        Intent intent = new Intent();
                        if(s.startsWith("alipays://")){
                            // Alipay forces portrait; orientationChanged lets onResume or
                            // onDestroy put landscape back.
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            orientationChanged  = true;
                        }

                        intent.setAction(Intent.ACTION_VIEW);
                        Uri url = Uri.parse(s);
                        intent.setData(url);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        thirdPartyLaunched = true;
                        return true;
                    } else if (s.startsWith("intent")) {
                        // The intent: URL is parsed into an Intent; clearing component and
                        // selector and adding the browsable category leaves the system to resolve
                        // the target from action and data alone. thirdPartyLaunched stays false,
                        // so the dismiss below makes onDestroy report cancel unless paid was set.
                        Intent intent = Intent.parseUri(s, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                        dismiss();
                        return true;
                    }
                } catch (Exception e) {
                    // Parse or launch failures, such as no app for the scheme, are logged and the
                    // URL falls through to default loading.
                    e.printStackTrace();
                }
                return super.shouldOverrideUrlLoading(webView, s);
            }
        });
        // Exposes PayJsBridge to page scripts as window.web, so the page finishes payment by
        // calling web.callback().
        webView.addJavascriptInterface(new PayJsBridge(getActivity()), "web");
        final String url = ServerUrls.buildPayUrl(order.getAmount(), order.getPrice(), order.getGoodsId(), order.getOrderNo(), ServerUrls.gameId, order.getSid() + "", SdkUtils.getPayKey(getActivity()));

        // An empty cached cookie means no web session yet, so auto-login with the stored token
        // must finish before the pay page loads; otherwise the page loads at once.
        if(TextUtils.isEmpty(WebFragment.cookieString)){
            String token = ConfigStore.get("token","");
            String s_url = ServerUrls.autoLoginUrl + token;
            RequestParams request = new RequestParams(s_url);
            x.http().post(request, new Callback.CommonCallback<String>() {
                @Override
                public void onFinished() {

                }

                @Override
                public void onCancelled(Callback.CancelledException cancelled) {

                }

                @Override
                public void onSuccess(String result) {

                    // Only the exact body "success" counts; anything else is treated as an expired
                    // token, starts a new login and closes the dialog.
                    if (result.equals("success")) {
                        try {
                            CookieSyncManager.createInstance(getActivity());
                            CookieManager cookieManager = CookieManager.getInstance();
                            CookieSyncManager.getInstance().startSync();
                            List<HttpCookie> cookies = DbCookieStore.INSTANCE.getCookies();
                            // Each stored cookie is set on the pay URL; cookieString is
                            // overwritten every pass, so it and the saved "myCookie" entry end up
                            // holding the last cookie only. An empty list leaves cookieString
                            // empty, so the next dialog auto-logs in again.
                            for (HttpCookie cookieDetails : cookies) {
                                WebFragment.cookieString = cookieDetails.getName() + "=" + cookieDetails.getValue() + "; path=" + cookieDetails.getPath() + "; " + "domain=" + cookieDetails.getDomain();
                                cookieManager.setCookie(url,WebFragment.cookieString);
                            }
                            ConfigStore.put("myCookie",WebFragment.cookieString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The page loads even if copying cookies threw, in which case it may load
                        // without the session.
                        webView.loadUrl(url);
                    } else {
                        SdkManager.showToast("token 已过期，请重新登录！");
                        SdkManager.getInstance().login();
                        if(loadingDialog != null && loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        PayDialogFragment.this.dismiss();
                    }
                }

                @Override
                public void onError(Throwable e, boolean isOnCallback) {
                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    PayDialogFragment.this.dismiss();
                }
            });
        }else {
            webView.loadUrl(url);
        }

        //设置窗口进入动画效果
        Animation scaleAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        scaleAnimation.setDuration(400);
        // With fill-after off, the view returns to its laid-out state when the 400 ms animation
        // ends.
        scaleAnimation.setFillAfter(false);
        view.startAnimation(scaleAnimation);

        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closing unpaid reports PAY_CANCEL; after a hand-off the poll task reports instead, so
        // this stays silent.
        if (!paid && !thirdPartyLaunched) {
            callback.failed(BaseCallBack.PAY_CANCEL, "支付取消");
        }
        if (orientationChanged) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            orientationChanged = false;
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Resumes the floating menu whenever the dialog closes, whether by the close button,
        // success or failure.
        FloatingMenu.getInstance().resume();
        super.onDismiss(dialog);
        onDestroyView();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Bridge calls that arrive while this is set are dropped, not queued.
        paused = true;

    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // When paid was set with no hand-off, onResume reports success, adds price times amount to
        // the day total if ageLimit exists, and closes.
        if (paid&!thirdPartyLaunched) {
            callback.successPay(order);
            if (ServerUrls.ageLimit != null) {
                ServerUrls.ageLimit.addDayMoney(order.getPrice() * order.getAmount());
            }
            dismiss();
        }

        if (orientationChanged) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            orientationChanged = false;
        }

        // On return from an external pay app, a fresh timer runs OrderPollTask at once and then
        // every 1000 ms, and the dialog closes; timer and task are static, so polling goes on
        // after dismiss.
        if(thirdPartyLaunched){
            timer = new Timer();
            pollTask = new OrderPollTask();
            pollCount = 0;
            timer.schedule(pollTask, 0, 1000);
            dismiss();
        }


    }

    /**
     * Runs on the Timer thread; each of the first three ticks posts an order-status request whose
     * answer arrives asynchronously. Ticks at 0, 1 and 2 s send requests, and the tick at 3 s
     * stops the timer.
     */
    class OrderPollTask extends TimerTask {
        @Override
        public void run() {
            if (pollCount < 3) {
                pollCount += 1;
                RequestParams request = new RequestParams(ServerUrls.orderStatusUrl + order.getOrderNo());
                x.http().post(request, new Callback.CommonCallback<String>() {
                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cancelled) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        // Only the body "1" means paid; the paid check keeps a later response from
                        // reporting twice, and cancelling the timer ends further ticks.
                        if (!TextUtils.isEmpty(result) && result.equals("1")) {
                            if (!paid) {
                                paid = true;
                                sendPayMessage(order);
                                // Passes the total price times amount; for example amount 2 at
                                // price 6 reports 12.
                                Reporter.reportEventWithAmount(getActivity(),2,order.getAmount()*order.getPrice());
                                callback.successPay(order);
                                if (ServerUrls.ageLimit != null) {
                                    ServerUrls.ageLimit.addDayMoney(order.getPrice() * order.getAmount());
                                }
                                timer.cancel();
                                OrderPollTask.this.cancel();
                            }
                        }
                    }

                    // Failed requests are ignored; the next tick simply sends another.
                    @Override
                    public void onError(Throwable e, boolean isOnCallback) {

                    }
                });
            } else {
                timer.cancel();
                cancel();
                // Still unconfirmed after the last poll: the caller hears what closing the dialog
                // unpaid tells it.
                if (!paid) {
                    callback.failed(BaseCallBack.PAY_CANCEL, "支付取消");
                }
            }
        }
    }


    /**
     * Its methods are invoked by the WebView on a background thread, not the UI thread.
     */
    public class PayJsBridge {
        PayJsBridge(Context context) {
        }

        /**
         * Without this annotation the method is not callable from JavaScript on API 17 and later.
         */
        @JavascriptInterface//这句不能少
        public void callback() {
            if(paused){
                return;
            }
            // After a hand-off, the poll task owns the success report and the bridge does nothing.
            // Otherwise it marks paid, reports success, closes, posts the message, reports the
            // amount and adds price times amount to the day total.
            if(!thirdPartyLaunched){
                paid = true;
                PayDialogFragment.callback.successPay(order);
                dismiss();

                sendPayMessage(order);
                Reporter.reportEventWithAmount(getActivity(),2,order.getAmount()*order.getPrice());
                if (ServerUrls.ageLimit != null) {
                    ServerUrls.ageLimit.addDayMoney(order.getPrice() * order.getAmount());
                }
            }
        }
    }

}
