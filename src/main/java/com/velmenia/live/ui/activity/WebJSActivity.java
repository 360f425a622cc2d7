/*
 * Hosts a web page in the layout's WebView and gives its scripts a bridge object named android.
 * Through it, pages can open profiles, read the token, share, upload images and open the quick
 * payment dialog. initView builds the URL with buildUrl, configures the WebView and loads it;
 * links on the starting host stay in the view, and others go to an external ACTION_VIEW intent.
 * Bridge methods run off the UI thread, so those that touch the WebView post their work with
 * runOnUiThread. Uploads flow from uploadImg through pickUploadFile and FileChooser to
 * sendUploadImage or sendUploadResult, which call a page function with the file's address.
 */
package com.velmenia.live.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.R;
import com.velmenia.live.business.live.video.pk.widgets.HorizontalProgressView;
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity;
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment;
import com.velmenia.live.core.utils.StaticMethodKt;
import com.velmenia.live.data.been.ShareBean;
import com.velmenia.live.ui.widget.MyToolBar;

import dotc.common.BaseActivity2;

import java.io.File;

import app.live.AppConfig;
import app.live.Analytics;
import app.live.ErrorReporter;
import app.live.FileChooser;
import app.live.AppLogger;
import app.live.StringUtils;
import app.live.SharedPrefsUtil;
public class WebJSActivity extends BaseActivity2 {

    WebView webView;
    MyToolBar titleBar;
    String pageTitle;
    HorizontalProgressView progressView;

    private ShareDialog shareDialog;

    /**
     * Created in initShareDialog and fed every activity result by onActivityResult, so it must
     * exist before any result can arrive.
     */
    private CallbackManager callbackManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void loadData() {

    }

    /**
     * Registers a result callback on a share dialog; errors and cancels are ignored, and success
     * is only logged.
     */
    private void initShareDialog() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onError(FacebookException e) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                AppLogger.log("oooooooooo");
            }
        });
    }

    @Override
    public void initView() {

        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootView);
        titleBar = (MyToolBar) findViewById(R.id.title);
        webView = (WebView) findViewById(R.id.webview);

        // Runs before the empty-URL return below, so callbackManager is set in every case that
        // onActivityResult may later see.
        initShareDialog();

        String url = getIntent().getStringExtra("url");

        // With no URL the method stops here: nothing is loaded, no clients are attached and
        // progressView stays null.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        url = buildUrl(url);

        pageTitle = getIntent().getStringExtra("title");
        if (StringUtils.isNotEmpty(pageTitle)) {
            titleBar.setTitle(pageTitle);
        }

        progressView = (HorizontalProgressView) findViewById(R.id.loadingProgress);

        WebSettings webSettings = webView.getSettings();
        // Remote inspection of page contents is turned on only for debuggable builds on API 19 and
        // higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            webView.setWebContentsDebuggingEnabled(true);
        }

        // A fixed 100% text zoom keeps page text from following the system font scale.
        webSettings.setTextZoom(100);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // With the app cache off and LOAD_NO_CACHE, each load is fetched from the network instead
        // of the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // DOM storage lets page scripts use localStorage and sessionStorage.
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setSupportMultipleWindows(true);

        // Page scripts reach the annotated methods of JsBridge as window.android.
        webView.addJavascriptInterface(new JsBridge(), "android");

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Host of the built URL, which always has a scheme after buildUrl;
        // shouldOverrideUrlLoading uses it to decide which links stay in this view.
        final String startHost = Uri.parse(url).getHost();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // An empty or missing intent title is replaced by the page's own title on the
                // first finished load and kept after that.
                if (TextUtils.isEmpty(pageTitle)) {
                    pageTitle = view.getTitle();
                }
                setTitle(pageTitle);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ErrorReporter.log("H5-------->" + url);
                Uri target = Uri.parse(url);
                // The host match ignores case. A link without a host, such as a tel: URI, or with
                // any other host goes to ACTION_VIEW, and if no app takes it the exception is only
                // printed. Returning true in both branches stops the WebView from loading the link
                // itself.
                if (startHost != null && startHost.equalsIgnoreCase(target.getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, target));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    progressView.stop();
                }
            }
        });
        webView.loadUrl(url);
        // The progress view starts after the load request and is stopped by onProgressChanged at
        // 100.
        progressView.start();

        // Logs the raw intent URL, not the one with token and language added.
        AppLogger.log("webJsActivity load " + getIntent().getStringExtra("url"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards every result to the Facebook callback manager so the share dialog's callback
        // can fire.
        callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        if (canWebGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Same rule as in WebActivity. Returns false when the web view throws, when the URL is empty
     * or about:blank, or on a page with m=family and a=home in any letter case; otherwise it
     * returns the WebView's own canGoBack answer.
     */
    private boolean canWebGoBack() {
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

            if (!("family".equalsIgnoreCase(M) && "home".equalsIgnoreCase(A))) {
                canGoback = webCanGoBack;
            }
        }
        return canGoback;
    }


    private void notifyShareBannerSuccess() {
        // Calls the page's shareBannerSuccess function and ignores what it returns.
        // evaluateJavascript needs the UI thread, so bridge callers post this with runOnUiThread.
        webView.evaluateJavascript("javascript:shareBannerSuccess()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebJSActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    private String buildUrl(String url) {
        String uid = SharedPrefsUtil.getInstance().getUidAndToken()[1];
        String lang = AppConfig.getInstance().getWebLanguage2();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        if (url.contains("?")) {
            url = url + "&userToken=" + uid + "&language=" + lang;
        } else {
            url = url + "?userToken=" + uid + "&language=" + lang;
        }
        return url;
    }

    class JsBridge {

        @JavascriptInterface
        public void toUserHomepage(String uid) {
            // The id must parse as a decimal int; otherwise Integer.parseInt throws
            // NumberFormatException out of this bridge call.
            UnicoPersonalInfoActivity.Companion.start(WebJSActivity.this, Integer.parseInt(uid));
        }

        @JavascriptInterface
        public String getToken() {
            // Returns the same second entry of getUidAndToken that buildUrl puts in the userToken
            // parameter.
            return SharedPrefsUtil.getInstance().getUidAndToken()[1];
        }

        @JavascriptInterface
        public void noAwardShareBanner(String shareJson) {
            AppLogger.logJson(shareJson);
            // The page is told the share succeeded before the JSON is parsed, so it hears this
            // even when parsing fails or the link is empty.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyShareBannerSuccess();
                }
            });

            // The analytics events are labelled with the text currently in the title bar.
            Analytics.logEventFull("ActivityPageShareCli",
                    titleBar.getTitleText().toString(), "", "");
            MobclickAgent.onEvent(context, "ActivityPageShareCli", titleBar.getTitleText().toString());
            ShareBean shareBean = StaticMethodKt.fromJson2(shareJson, ShareBean.class);
            // A null parse result ends the call; an empty share link means no chooser is shown.
            if (shareBean == null) return;

            if (!TextUtils.isEmpty(shareBean.getShareLink())) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBean.getShareLink());
                shareIntent.setType("text/plain");
                context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_to)));
            }
        }

        @JavascriptInterface
        public void shareBanner(String shareJson) {
            AppLogger.logJson(shareJson);
            // Same steps as noAwardShareBanner: notify the page, log the click with the title,
            // then open a text share chooser for a non-empty link.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyShareBannerSuccess();
                }
            });

            Analytics.logEventFull("ActivityPageShareCli",
                    titleBar.getTitleText().toString(), "", "");
            MobclickAgent.onEvent(context, "ActivityPageShareCli", titleBar.getTitleText().toString());


            ShareBean shareBean = StaticMethodKt.fromJson2(shareJson, ShareBean.class);
            if (shareBean == null) return;

            if (!TextUtils.isEmpty(shareBean.getShareLink())) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBean.getShareLink());
                shareIntent.setType("text/plain");
                context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_to)));
            }
        }

        @JavascriptInterface
        public void share() {
            share2();
        }

        @JavascriptInterface
        public void userCloseShare() {
            Analytics.logEventFull("ActivityPageSharePopupCli",
                    titleBar.getTitleText().toString(), "", "");
            MobclickAgent.onEvent(context, "ActivityPageSharePopupCli", titleBar.getTitleText().toString());
        }

        @JavascriptInterface
        public void uploadImg(String url) {
            // The argument is passed on as the result type, not used as an address; it later picks
            // which page function receives the uploaded file's URL.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pickUploadFile(url);
                }
            });
        }

        @JavascriptInterface
        public void uploadImg() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty result type routes the upload to receiveUploadImg.
                    pickUploadFile("");
                }
            });
        }

        @JavascriptInterface
        public void toRecharge() {
            QuickPaymentDialogFragment.Companion.newInstance(0, getString(R.string.title_quick_payment)).show(getSupportFragmentManager());
        }
    }

    private void share2() {
        // The room number comes from the stored user bean. An empty share link from config falls
        // back to a fixed store listing address, and both are then formatted into share_webview.
        String roomNumber = "" + AppConfig.getInstance().getUserBean().getRoomNo();

        String shareDeepLink = AppConfig.getInstance().getAndroidShare();
        if (TextUtils.isEmpty(shareDeepLink)) {
            shareDeepLink = "https://play.google.com/store/apps/details?id=com.example.app";
        }
        String shareContent = getString(R.string.share_webview, roomNumber, shareDeepLink);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        shareIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_to)));
    }


    public void sendUploadImage(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The address is placed between single quotes in a javascript: URL that calls the
                // page's receiveUploadImg.
                webView.loadUrl("javascript:receiveUploadImg('" + url + "')");
            }
        });
    }

    private void pickUploadFile(final String resultType) {

        FileChooser.create(getSupportFragmentManager(), this, new FileChooser.FileChooserCallback() {
            @Override
            public void onUploaded(String fileUrl) {
                AppLogger.log("fileUrl: " + fileUrl);
                // TextUtils.isEmpty treats null like an empty string, so a null result type also
                // goes to sendUploadImage and never reaches the equals calls in sendUploadResult.
                if (TextUtils.isEmpty(resultType)) {
                    sendUploadImage(fileUrl);
                } else {

                    sendUploadResult(fileUrl, resultType);
                }
            }

            @Override
            public void onFileSelected(File file) {
                // Selection is only logged; the page hears about the file once it has been
                // uploaded.
                AppLogger.log("file selectSuccess: " + file.getAbsolutePath());
            }
        }, this).show();

    }

    public void sendUploadResult(final String url, final String state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // "negative" calls receiveUploadImg2 and "positive" calls receiveUploadImg; any
                // other state sends nothing to the page.
                if (state.equals("negative")) {
                    webView.loadUrl("javascript:receiveUploadImg2('" + url + "')");
                } else if (state.equals("positive")) {
                    webView.loadUrl("javascript:receiveUploadImg('" + url + "')");
                }
            }
        });
    }
}
