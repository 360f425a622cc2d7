/*
 * Opens a URL from the launching intent in a WebView built in code and added to the root layout,
 * after buildUrl appends the user token and web language. Every link followed inside the page
 * loads in the same WebView. A progress view runs until loading reaches 100, and the page's own
 * title fills in when the intent gives none. Back presses walk the web history through
 * canWebGoBack, which closes the screen on the family home page.
 */
package com.velmenia.live.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velmenia.live.business.live.video.pk.widgets.HorizontalProgressView;
import com.velmenia.live.ui.widget.MyToolBar;

import dotc.common.BaseActivity2;

import app.live.AppConfig;
import app.live.ErrorReporter;
import app.live.StringUtils;
import app.live.SharedPrefsUtil;
import com.velmenia.live.R;

public class WebActivity extends BaseActivity2 {

    WebView webView;
    MyToolBar titleBar;
    RelativeLayout rootLayout;
    String pageTitle;
    HorizontalProgressView progressView;

    @Override
    public int getLayoutId() {
        return com.velmenia.live.R.layout.activity_web;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initView() {

        titleBar = (MyToolBar) findViewById(R.id.title);

        rootLayout = (RelativeLayout) findViewById(com.velmenia.live.R.id.rootView);
        String url = getIntent().getStringExtra("url");

        url = buildUrl(url);

        pageTitle = getIntent().getStringExtra("title");
        if (StringUtils.isNotEmpty(pageTitle)) {
            titleBar.setTitle(pageTitle);
        }

        progressView = (HorizontalProgressView) findViewById(com.velmenia.live.R.id.loadingProgress);

        // The WebView is created here rather than found in the layout; MATCH_PARENT parameters
        // make it fill rootLayout.
        webView = new WebView(this);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lParams);
        rootLayout.addView(webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A title from the intent wins, even an empty one. Only when none was passed is
                // the loaded page's title taken, and it is cached in pageTitle for later pages.
                if (pageTitle != null) {
                    setTitle(pageTitle);
                } else {
                    pageTitle = view.getTitle();
                    setTitle(view.getTitle());
                }
            }

            /**
             * 防止加载网页时调起系统浏览器
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ErrorReporter.log("H5-------->" + url);
                // Returning true after loading the URL here keeps every navigation, whatever its
                // host or scheme, inside this view.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    progressView.stop();
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        progressView.start();
    }

    @Override
    public void onBackPressed() {
        if (canWebGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private boolean canWebGoBack() {
        // Stays false, so the activity finishes, when the current URL is empty or about:blank,
        // even if history exists.
        boolean canGoback = false;
        boolean webCanGoBack;

        try {
            webCanGoBack = webView.canGoBack();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // The family home page (m=family&a=home) is closed instead of going back
        String url = webView.getUrl();
        if (!TextUtils.isEmpty(url) && !"about:blank".equals(url)) {
            ErrorReporter.log("H5-------->" + url);
            Uri uri = Uri.parse(url);
            String M = uri.getQueryParameter("m");
            ErrorReporter.log("H5---m---->" + M);
            String A = uri.getQueryParameter("a");

            // Example: a URL with m=FAMILY&a=home returns false because the match ignores case,
            // while m=family&a=list returns what canGoBack reported.
            if (!("family".equalsIgnoreCase(M) && "home".equalsIgnoreCase(A))) {
                canGoback = webCanGoBack;
            }
        }
        return canGoback;
    }


    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    private String buildUrl(String url) {
        String uid = SharedPrefsUtil.getInstance().getUidAndToken()[1];
        String lang = AppConfig.getInstance().getWebLanguage2();
        // The token is the second entry of getUidAndToken. Example: "page" becomes
        // "page?userToken=T&language=L" and "page?x=1" becomes "page?x=1&userToken=T&language=L".
        // A null url gets "?" and yields a string beginning with "null".
        String separator = (url != null && url.contains("?")) ? "&" : "?";
        return url + separator + "userToken=" + uid + "&language=" + lang;
    }
}
