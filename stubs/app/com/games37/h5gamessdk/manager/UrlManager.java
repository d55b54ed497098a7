// Stand-in for the union vendor's web-page SDK (UrlManager): shows pages, tags their addresses.
package com.games37.h5gamessdk.manager;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;

import com.game.usdk.GameUSDK;

/**
 * startWebView shows the page in a dialog; appendParams2WebUrl adds the union pid and child game
 * id as query parameters.
 */
public class UrlManager {

    private static final UrlManager INSTANCE = new UrlManager();

    public static UrlManager getInstance() {
        return INSTANCE;
    }

    public void startWebView(Activity activity, String url, String title, Bundle bundle) {
        WebView webView = new WebView(activity);
        webView.loadUrl(url);
        Dialog dialog = new Dialog(activity);
        dialog.setTitle(title);
        dialog.setContentView(webView);
        dialog.show();
    }

    public String appendParams2WebUrl(Activity activity, String url) {
        GameUSDK sdk = GameUSDK.getInstance();
        return url + (url.contains("?") ? "&" : "?") + "pid=" + sdk.getPlatformId()
                + "&cgid=" + sdk.getChildGameId();
    }
}
