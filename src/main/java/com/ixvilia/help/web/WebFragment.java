/*
 * Hosts a WebView page whose url and title come from the fragment arguments, and handles link
 * clicks and back navigation inside it. While the static cookieString is empty, initData first
 * posts to the auto-login url with the stored token, copies the cookies xUtils received into the
 * WebView cookie store and only then loads the page; once cookieString is set, later instances
 * load at once. The client tracks whether the view is at the start url, so the back button either
 * steps back in the page history or pops the fragment. Leaving the real-name page refreshes age
 * info in onPause.
 */
package com.ixvilia.help.web;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

import com.ixvilia.BaseFragment;
import com.ixvilia.common.ServerUrls;
import com.ixvilia.util.SdkUtils;
import com.ixvilia.SdkManager;

import java.net.HttpCookie;
import java.util.List;

public class WebFragment extends BaseFragment {
    private WebView webView;
    private TextView titleText;
    private ImageView backButton;
    private String title = "";
    private String url;
    private ProgressDialog progressDialog;
    /**
     * Shared by all instances; holds the last cookie written and decides whether initData logs in
     * through the token url first. It stays empty when the post returns no cookies, so the next
     * page logs in again.
     */
    public static String cookieString = "";
    /**
     * True while the view shows the url from the arguments; only the back button reads it.
     */
    private Boolean atStartPage = true;
    private String tokenUrl;
    /**
     * Set in initData when the url is the real-name page; onPause reads it.
     */
    private boolean isRealNamePage = false;

    //设置客户端
    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the spinner shown during token login; progressDialog is null when no
                // login was needed.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Compares the finished url with the start url; for example, starting on page A
                // and following a link to B sets this false, so back calls goBack instead of
                // popping the fragment.
                if (!url.equals(WebFragment.this.url)) {
                    atStartPage = false;
                } else {
                    atStartPage = true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns true on every path, including after a caught exception, so the WebView
                // never loads a url on its own; http links are loaded by hand below and other
                // schemes are consumed.
                try {
                    //打电话
                    if (url.startsWith("tel:")) {
                        // Dial intents only open the dialer with the number filled in; nothing is
                        // called without the user.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        WebFragment.this.startActivity(intent);
                        return true;
                    }
                    //打开QQ
                    if (url.startsWith("mqqwpa:")) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        WebFragment.this.startActivity(intent);
                        return true;
                    }
                    // Links under ServerUrls.h5Url open in a separate HelpWebDialog with an empty
                    // title and do not navigate this view.
                    if (url.startsWith(ServerUrls.h5Url)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        bundle.putString("title", "");

                        DialogFragment webFragment = new HelpWebDialog();
                        webFragment.setArguments(bundle);
                        webFragment.show(getActivity().getFragmentManager(), "help");
                        return true;
                    }
                    if (!url.equals(WebFragment.this.url)) {
                        atStartPage = false;
                    } else {
                        atStartPage = true;
                    }

                    // Only urls starting with http, which covers https, are loaded here; any other
                    // scheme is swallowed by the return true below.
                    if (url.startsWith("http")) {
                        view.loadUrl(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Mixed-content mode exists only from Lollipop; compatibility mode lets an https page load
        // some http resources.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.requestFocus();
        webView.getSettings().setUseWideViewPort(true);
        //是否只将页面内容放到WebView中
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        //使用默认缓存策略
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        String ua = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(ua + "; 2217h5client");
        setupWebViewClient();
        // Arguments must be set before the fragment is shown, since a missing bundle throws here;
        // missing keys fall back to an empty title and url.
        Bundle bundle = getArguments();
        title = bundle.getString("title", "");
        url = bundle.getString("url", "");

        if (url.equals(ServerUrls.fcmSetUrl)) {
            isRealNamePage = true;
        } else {
            isRealNamePage = false;
        }
        // These three pages get a near-black background, which shows before the page content is
        // drawn.
        if (url.equals(ServerUrls.moreGameUrl) || url.equals(ServerUrls.ucServiceUrl) || url.equals(ServerUrls.giftUrl)) {
            webView.setBackgroundColor(Color.rgb(6, 6, 6));
        }

        // The token read from ConfigStore is appended as-is to autoLoginUrl.
        String token = thirdparty.config.store.ConfigStore.get("token", "");
        tokenUrl = ServerUrls.autoLoginUrl + token;
        titleText.setText(title);
        // With no cookie yet, a cancelable spinner covers the login post; otherwise the page loads
        // at once in the else branch.
        if (TextUtils.isEmpty(cookieString)) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("加载中....");
            progressDialog.setCancelable(true);
            progressDialog.show();
            RequestParams request = new RequestParams(tokenUrl);
            x.http().post(request, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    // The body must be exactly success; any other body counts as an expired token
                    // and starts a fresh login without loading the page.
                    if (result.equals("success")) {
                        try {
                            CookieSyncManager.createInstance(getActivity());
                            CookieManager cookieManager = CookieManager.getInstance(); //创建一个CookieManager对象，该对象管理Client的所有Cookie, 继承自Object类，是单例的，单例获取方式getInstance()
                            CookieSyncManager.getInstance().startSync();
                            List<HttpCookie> list = DbCookieStore.INSTANCE.getCookies();
                            // Every cookie is set on the start url, but cookieString keeps only
                            // the last one, and that last one is what is saved under myCookie.
                            for (HttpCookie cookie : list) {
                                cookieString = cookie.getName() + "=" + cookie.getValue() + "; path=" + cookie.getPath() + "; domain=" + cookie.getDomain();
                                cookieManager.setCookie(url, cookieString);
                            }
                            thirdparty.config.store.ConfigStore.put("myCookie", cookieString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Loads even if copying cookies failed, because the exception is caught
                        // above.
                        webView.loadUrl(url);
                    } else {
                        SdkManager.showToast("token 已过期，请重新登录！");
                        SdkManager.getInstance().login();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onError(Throwable error, boolean isOnCallback) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onCancelled(Callback.CancelledException cancelled) {

                }
            });
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void bindViews(View view) {
        webView = (WebView) view.findViewById(SdkUtils.getResourceId("wv_pop", "id", getActivity()));
        titleText = (TextView) view.findViewById(SdkUtils.getResourceId("tv_web_pop", "id", getActivity()));
        backButton = (ImageView) view.findViewById(SdkUtils.getResourceId("iv_web_back", "id", getActivity()));
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the start url back leaves the fragment; anywhere else it walks the WebView
                // history.
                if (atStartPage) {
                    getFragmentManager().popBackStack();
                } else {
                    webView.goBack();
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getLayoutId() {
        return SdkUtils.getResourceId("pop_fragment_webview", "layout", getActivity());
    }


    @Override
    public void onPause() {
        super.onPause();
        // For any age limit type other than 5, leaving the real-name page refreshes age info for
        // the current user; with no age limit set nothing happens.
        if (isRealNamePage && ServerUrls.ageLimit != null && ServerUrls.ageLimit.getType() != 5) {
            SdkUtils.refreshAgeInfo(ServerUrls.currentUser);
        }
    }
}
