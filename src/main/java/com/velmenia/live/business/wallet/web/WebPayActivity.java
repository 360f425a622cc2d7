/*
 * Loads the payment web page in a bridge WebView and reports its outcome back to the app. initView
 * adds a route and query to the stored web base URL according to the intent's pay type, appends
 * the user token and loads the page. Windows the page opens are shown in a child WebView inside
 * contentLayout and are removed when the page closes them. The page ends the flow by calling
 * PayJsBridge, which can post a diamonds refresh event and then closes the activity.
 */
package com.velmenia.live.business.wallet.web;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.Gson;
import com.velmenia.live.R;
import com.velmenia.live.data.been.charge.CodaPayBean;
import com.velmenia.live.data.been.charge.CodapayResult;

import dotc.common.BaseActivity2;

import app.live.ActivityJsBridge;
import app.live.AppConfig;
import app.live.ErrorReporter;
import app.live.RefreshEvent;
import app.live.SharedPrefsUtil;
import app.live.StatusBarUtil;
import app.live.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 钻石充值页面
 */

public class WebPayActivity extends BaseActivity2 {


    public int payType;
    public BridgeWebView webView;
    /**
     * Built from the stored web base URL when the activity is constructed; initView appends to it
     * once.
     */
    public StringBuilder url = new StringBuilder(SharedPrefsUtil.getInstance().getWebUrl());
    public CodaPayBean codapayBean;
    public WebView childWebView;
    public ConstraintLayout contentLayout;
    public String orderNo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_codapay_web;
    }

    @Override
    public void initView() {
        webView = findViewById(R.id.bridge_webView);
        contentLayout = findViewById(R.id.content_layout);
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.setLightMode(true, this);
        this.configureWebView(webView);
        payType = getIntent().getIntExtra("paytype_web", 0);
        // Types 5, 6 and 7 open the bank-list route and add orderNo and language only when an
        // order number was passed. Type 3 opens the CodaPay route and leaves txnId empty if no
        // bean came in. Type 8 opens the PayPal amount route and runs on into the empty default.
        // Any other type adds no route.
        switch (payType) {
            case 5:
            case 6:
            case 7:
                url.append("#/VietnamPayBankList").append("?paymentType=").append(payType);
                orderNo = getIntent().getStringExtra("orderno_web");
                if (!TextUtils.isEmpty(orderNo)) {
                    url.append("&orderNo=").append(orderNo).append("&language=").append(AppConfig.getInstance().getCurrentCountry().getLanguage());
                }
                break;
            case 3:
                url.append("#/codapay").append("?txnId=");
                codapayBean = getIntent().getParcelableExtra("codapay_web");
                if (codapayBean != null) {
                    url.append(codapayBean.getTradeNo()).append("&orderNo=").append(codapayBean.getOrderNo()).append("&language=").append(AppConfig.getInstance().getCurrentCountry().toString());
                }
                break;
            case 8:
                url.append("#/PayPalSelectAmount");
                url.append("?language=").append(AppConfig.getInstance().getCurrentCountry().getLanguage());
            default:
                break;
        }

        // The token joins with ? when no query exists yet and with & otherwise: type 8 gives
        // ...?language=xx&userToken=..., while type 0 gives ?userToken=... right after the base
        // URL.
        url.append(url.indexOf("?") < 0 ? "?" : "&").append("userToken=").append(SharedPrefsUtil.getInstance().getUidAndToken()[1]);
        webView.setWebChromeClient(new WebChromeClient() {
            // 监听页面是否要关掉window
            @Override
            public void onCloseWindow(WebView window) {
                // Only the child window is torn down; the main view stays.
                super.onCloseWindow(window);
                if (WebPayActivity.this.childWebView != null) {
                    contentLayout.removeView(childWebView);
                    childWebView.destroy();
                    childWebView = null;
                }
            }

            // 监听页面有没有window.open创建新窗口
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The child gets the same settings and bridges as the main view and is added as
                // the last child of contentLayout.
                WebPayActivity.this.childWebView = new WebView(WebPayActivity.this);
                configureWebView(childWebView);
                contentLayout.addView(childWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(childWebView);
                // Sending the message hands the new view back to the engine, and returning true
                // reports that a window was created.
                resultMsg.sendToTarget();
                return true;
            }
        });
        webView.loadUrl(url.toString());
    }

    public final void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        // Caching is off, so each load fetches the page fresh; multiple windows and script-opened
        // windows are enabled so that window.open reaches onCreateWindow.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.addJavascriptInterface(new ActivityJsBridge((Activity) context), "android");
        codapayBean = getIntent().getParcelableExtra("codapay_web");
        String language = AppConfig.getInstance().getCurrentCountry().toString();
        // Registered last under the name android, this bridge is the object page script calls
        // through that name.
        webView.addJavascriptInterface(new PayJsBridge(this), "android");
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onDestroy() {
        // The child window is removed and destroyed before the main view, and both before
        // super.onDestroy.
        if (childWebView != null) {
            contentLayout.removeView(childWebView);
            childWebView.destroy();
            childWebView = null;
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean isDebugLogEnabled() {
        return true;
    }

    public class PayJsBridge {
        public Activity activity;

        public PayJsBridge(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void toNative() {
            // The page calls this to leave, and the refresh event is posted without any check
            // before the activity finishes.
            EventBus.getDefault().post(new RefreshEvent("refresh_DIAMONDS"));
            activity.finish();
        }

        @JavascriptInterface
        public void CodapayResult(String json) {
            ErrorReporter.report("", "res--CodapayResult--" + json);
            CodapayResult result = new Gson().fromJson(json, CodapayResult.class);
            // Code 0 counts as success and triggers the refresh; any other code still shows the
            // message and closes the activity.
            if (json != null && result.getCode() == 0) {
                EventBus.getDefault().post(new RefreshEvent("refresh_DIAMONDS"));
            }
            ToastUtil.show(result.getMessage());
            activity.finish();
        }
    }
}
