/*
 * Builds its view from resources looked up by name, fills in the title, and loads the given URL in
 * an embedded WebView. onDismiss resets two process-wide flags that other code reads to learn
 * whether a page was closed and whether the real-name page is up.
 */
package com.ixvilia.help.web;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixvilia.util.SdkUtils;

/**
 * Shows the page of the "url" argument under the "title" argument.
 */
public class HelpWebDialog extends DialogFragment {

    /**
     * Set once a page has been closed; a new login clears it.
     */
    public static boolean dismissed = false;
    /**
     * True while the real-name page is open, so it is not opened twice.
     */
    public static boolean realNameShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are resolved by name at runtime through SdkUtils, so the host app's
        // packaged resources must contain these names.
        View view = inflater.inflate(SdkUtils.getResourceId("dialog_help_web", "layout", getActivity()), container, false);
        TextView titleText = (TextView) view.findViewById(SdkUtils.getResourceId("tv_help_title", "id", getActivity()));
        WebView webView = (WebView) view.findViewById(SdkUtils.getResourceId("wv_help", "id", getActivity()));
        // The fragment must be given an arguments Bundle before it is shown; without one,
        // getArguments is null and this line throws NullPointerException.
        titleText.setText(getArguments().getString("title", ""));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes followed links load inside this WebView instead of being
        // handed to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("url", ""));
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Both flags are static, so closing any instance resets them, including a dialog that was
        // not the real-name page.
        dismissed = true;
        realNameShown = false;
    }
}
