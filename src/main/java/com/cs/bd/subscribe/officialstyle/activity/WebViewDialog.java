/*
 * A dialog whose whole content is one WebView created with it; loadUrl forwards the address to
 * that view.
 */
package com.cs.bd.subscribe.officialstyle.activity;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

/**
 * Shows the user agreement in a web view.
 */
class WebViewDialog extends Dialog {
    private final WebView webView;

    WebViewDialog(Context context) {
        super(context);
        webView = new WebView(context);
        setContentView(webView);
    }

    void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
