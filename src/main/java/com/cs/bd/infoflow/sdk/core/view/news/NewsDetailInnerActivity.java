/*
 * Shows a web page inside the app. startActivity puts the URL into the intent. onCreate sets up a
 * JavaScript-enabled WebView with close, refresh and back buttons, then loads the URL, or finishes
 * when none was given. Clicked links load in the same WebView, back walks its history before
 * closing, and onDestroy detaches and destroys the WebView.
 */
package com.cs.bd.infoflow.sdk.core.view.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.util.LogUtil;
import com.cs.bd.infoflow.sdk.core.view.base.BaseInfoflowActivity;

public class NewsDetailInnerActivity extends BaseInfoflowActivity implements View.OnClickListener {

    private static final String TAG = "NewsDetailInnerActivity";
    private WebView mWebView;
    private static final String URL = "url";
    private String mUrl;
    private ImageView mClose;
    private ImageView mRefresh;
    private ImageView mBack;

    /**
     * Stores the URL under "url" and openFrom under "open_from"; this class itself reads only the
     * URL.
     */
    public static void startActivity(Context context, String url, int openFrom) {
        Intent intent = newIntent(context, NewsDetailInnerActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra("open_from", openFrom);
        startActivity(context, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cl_infoflow_layout_news_detail_inner);
        initView();
        initData();
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d(TAG, "shouldOverrideUrlLoading: url = " + url);
                view.loadUrl(url);
                return true;
            }
        });
        mClose = (ImageView) findViewById(R.id.news_close);
        mRefresh = (ImageView) findViewById(R.id.news_refresh);
        mBack = (ImageView) findViewById(R.id.news_back);

        mClose.setOnClickListener(this);
        mRefresh.setOnClickListener(this);
        mBack.setOnClickListener(this);

    }

    private void initData() {
        LogUtil.d(TAG, "initData");
        mUrl = getIntent().getStringExtra(URL);
        // With no URL in the intent there is nothing to show, so the activity closes at once.
        if (mUrl == null) {
            finish();
        } else {
            LogUtil.d(TAG, "mUrl = " + mUrl);
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mClose) {
            finish();
        } else if (view == mRefresh) {
            mWebView.reload();
        } else if (view == mBack && mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (view == mBack && !mWebView.canGoBack()) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its parent and stopped before destroy, then the field is
        // nulled so this block is skipped afterwards.
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }
}
