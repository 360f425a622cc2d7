// Stand-in for AgentWeb (com.just.agentweb 4.1.x), which no registry here serves: a WebView
// holder. The builder puts a FrameLayout holding a new WebView (a top progress bar, and the
// main-frame error view when set) into the given parent; page and chrome callbacks run through
// the middlewares in the order they were added, then the app's clients, then the library's url
// rules (DefaultWebClient) and its permission check (PermissionInterceptor). No JS bridge, file
// chooser or download handling.
package com.just.agentweb;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

public final class AgentWeb {

    public enum SecurityType { DEFAULT_CHECK, STRICT_CHECK }

    private final Activity mActivity;
    private final CommonBuilder mBuilder;
    private FrameLayout mWebParentLayout;
    private WebView mWebView;
    private ProgressBar mIndicator;
    private View mErrorView;
    private boolean mMainFrameFailed;
    private final WebCreator mWebCreator;
    private final WebLifeCycle mWebLifeCycle;

    private AgentWeb(CommonBuilder builder) {
        this.mBuilder = builder;
        this.mActivity = builder.activity;
        createViews();
        mWebCreator = new WebCreator() {
            @Override
            public WebView getWebView() {
                return mWebView;
            }

            @Override
            public FrameLayout getWebParentLayout() {
                return mWebParentLayout;
            }
        };
        mWebLifeCycle = new WebLifeCycle() {
            @Override
            public void onResume() {
                mWebView.onResume();
                mWebView.resumeTimers();
            }

            @Override
            public void onPause() {
                mWebView.onPause();
                mWebView.pauseTimers();
            }

            @Override
            public void onDestroy() {
                mWebView.stopLoading();
                if (mWebView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                }
                mWebView.setWebChromeClient(null);
                mWebView.setWebViewClient(new android.webkit.WebViewClient());
                mWebView.destroy();
            }
        };
    }

    public static AgentBuilder with(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity can not be null .");
        }
        return new AgentBuilder(activity);
    }

    public static AgentBuilder with(Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            throw new NullPointerException("activity can not be null .");
        }
        return new AgentBuilder(activity);
    }

    private void createViews() {
        mWebParentLayout = new FrameLayout(mActivity);
        mWebView = new WebView(mActivity);
        mWebParentLayout.addView(mWebView, new FrameLayout.LayoutParams(-1, -1));
        if (mBuilder.useIndicator) {
            mIndicator = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
            // The library draws an animated WebIndicator; here a plain horizontal ProgressBar
            // jumps straight to each reported progress value.
            int color = mBuilder.indicatorColor == -1 ? Color.parseColor("#1aad19") : mBuilder.indicatorColor;
            mIndicator.setProgressDrawable(new ClipDrawable(new ColorDrawable(color), Gravity.START, ClipDrawable.HORIZONTAL));
            mIndicator.setMax(100);
            int heightDp = mBuilder.indicatorHeightDp > 0 ? mBuilder.indicatorHeightDp : 3;
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp,
                    mActivity.getResources().getDisplayMetrics());
            mIndicator.setVisibility(View.GONE);
            mWebParentLayout.addView(mIndicator, new FrameLayout.LayoutParams(-1, height, Gravity.TOP));
        }
        ViewGroup.LayoutParams lp = mBuilder.layoutParams != null ? mBuilder.layoutParams
                : new ViewGroup.LayoutParams(-1, -1);
        if (mBuilder.index >= 0) {
            mBuilder.parent.addView(mWebParentLayout, mBuilder.index, lp);
        } else {
            mBuilder.parent.addView(mWebParentLayout, lp);
        }
    }

    /** Applies the settings and chains the clients onto the WebView. */
    void ready() {
        IAgentWebSettings<?> settings = mBuilder.agentWebSettings;
        if (settings == null) {
            settings = new AbsAgentWebSettings() {
                @Override
                protected void bindAgentWebSupport(AgentWeb agentWeb) {
                }
            };
        }
        settings.toSetting(mWebView);
        if (settings instanceof AbsAgentWebSettings) {
            ((AbsAgentWebSettings) settings).bindAgentWeb(this);
        }

        // page clients: middlewares (in order) -> app's client -> library url rules -> ours
        DefaultWebClient tail = new DefaultWebClient(new StateWebClient(mBuilder.webViewClient),
                mBuilder.openOtherPageWays, mBuilder.interceptUnknownUrl);
        android.webkit.WebViewClient client = tail;
        if (mBuilder.middlewareWebClient != null) {
            MiddlewareWebClientBase last = mBuilder.middlewareWebClient;
            while (last.next() != null) {
                last = last.next();
            }
            last.setDelegate(tail);
            client = mBuilder.middlewareWebClient;
        }
        mWebView.setWebViewClient(client);

        // chrome clients: middlewares (in order) -> app's client -> progress and permissions
        WebChromeClientDelegate chromeTail = new StateChromeClient(mBuilder.webChromeClient);
        android.webkit.WebChromeClient chrome = chromeTail;
        if (mBuilder.middlewareWebChrome != null) {
            MiddlewareWebChromeBase last = mBuilder.middlewareWebChrome;
            while (last.next() != null) {
                last = last.next();
            }
            last.setDelegate(chromeTail);
            chrome = mBuilder.middlewareWebChrome;
        }
        mWebView.setWebChromeClient(chrome);
    }

    AgentWeb go(String url) {
        if (url != null && !url.isEmpty()) {
            mWebView.loadUrl(url);
        }
        return this;
    }

    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return back();
        }
        return false;
    }

    public WebCreator getWebCreator() {
        return mWebCreator;
    }

    public WebLifeCycle getWebLifeCycle() {
        return mWebLifeCycle;
    }

    private void showMainFrameError() {
        mMainFrameFailed = true;
        if (mBuilder.errorLayout <= 0) {
            return;
        }
        if (mErrorView == null) {
            mErrorView = LayoutInflater.from(mActivity).inflate(mBuilder.errorLayout, mWebParentLayout, false);
            View clickView = mBuilder.errorClickViewId == -1 ? mErrorView : mErrorView.findViewById(mBuilder.errorClickViewId);
            if (clickView == null) {
                clickView = mErrorView;
            }
            clickView.setOnClickListener(v -> mWebView.reload());
            mErrorView.setClickable(true);
            mWebParentLayout.addView(mErrorView, new FrameLayout.LayoutParams(-1, -1));
        }
        mErrorView.setVisibility(View.VISIBLE);
    }

    /** Last page client: shows and hides the main-frame error view. */
    private final class StateWebClient extends WebViewClientDelegate {
        StateWebClient(android.webkit.WebViewClient appClient) {
            super(appClient);
        }

        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            mMainFrameFailed = false;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!mMainFrameFailed && mErrorView != null) {
                mErrorView.setVisibility(View.GONE);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (failingUrl != null && failingUrl.equals(view.getUrl())) {
                showMainFrameError();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request != null && request.isForMainFrame()) {
                showMainFrameError();
            }
            super.onReceivedError(view, request, error);
        }
    }

    /** Last chrome client: moves the progress bar and asks the PermissionInterceptor. */
    private final class StateChromeClient extends WebChromeClientDelegate {
        StateChromeClient(android.webkit.WebChromeClient appClient) {
            super(appClient);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mIndicator != null) {
                mIndicator.setProgress(newProgress);
                mIndicator.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            PermissionInterceptor interceptor = mBuilder.permissionInterceptor;
            String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
            if (interceptor != null && interceptor.intercept(mWebView.getUrl(), permissions, "location")) {
                callback.invoke(origin, false, false);
                return;
            }
            // Unlike the library, which asks for the Android location permissions first when the
            // app lacks them and grants the origin only if they are given, this stub grants at
            // once every origin the interceptor lets through, without asking and without
            // remembering the grant.
            callback.invoke(origin, true, false);
        }
    }

    public static final class AgentBuilder {
        private final Activity activity;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup v, ViewGroup.LayoutParams lp) {
            return setAgentWebParent(v, -1, lp);
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup v, int index, ViewGroup.LayoutParams lp) {
            CommonBuilder builder = new CommonBuilder(activity);
            builder.parent = v;
            builder.index = index;
            builder.layoutParams = lp;
            return new IndicatorBuilder(builder);
        }
    }

    public static class IndicatorBuilder {
        private final CommonBuilder builder;

        IndicatorBuilder(CommonBuilder builder) {
            this.builder = builder;
        }

        public CommonBuilder useDefaultIndicator() {
            builder.useIndicator = true;
            return builder;
        }

        public CommonBuilder useDefaultIndicator(int color) {
            builder.useIndicator = true;
            builder.indicatorColor = color;
            return builder;
        }

        /** color -1 keeps the library's green; height in dp. */
        public CommonBuilder useDefaultIndicator(int color, int heightDp) {
            builder.useIndicator = true;
            builder.indicatorColor = color;
            builder.indicatorHeightDp = heightDp;
            return builder;
        }

        public CommonBuilder closeIndicator() {
            builder.useIndicator = false;
            return builder;
        }
    }

    public static final class CommonBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private int index = -1;
        private ViewGroup.LayoutParams layoutParams;
        private boolean useIndicator = true;
        private int indicatorColor = -1;
        private int indicatorHeightDp = -1;
        private IAgentWebSettings<?> agentWebSettings;
        private android.webkit.WebViewClient webViewClient;
        private android.webkit.WebChromeClient webChromeClient;
        private PermissionInterceptor permissionInterceptor;
        private SecurityType securityType = SecurityType.DEFAULT_CHECK;
        private AgentWebUIControllerImplBase uiController;
        private int errorLayout = -1;
        private int errorClickViewId = -1;
        private MiddlewareWebChromeBase middlewareWebChrome;
        private MiddlewareWebChromeBase middlewareWebChromeTail;
        private MiddlewareWebClientBase middlewareWebClient;
        private MiddlewareWebClientBase middlewareWebClientTail;
        private DefaultWebClient.OpenOtherPageWays openOtherPageWays;
        private boolean interceptUnknownUrl = false;

        CommonBuilder(Activity activity) {
            this.activity = activity;
        }

        public CommonBuilder setAgentWebWebSettings(IAgentWebSettings<?> agentWebSettings) {
            this.agentWebSettings = agentWebSettings;
            return this;
        }

        public CommonBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public CommonBuilder setPermissionInterceptor(PermissionInterceptor permissionInterceptor) {
            this.permissionInterceptor = permissionInterceptor;
            return this;
        }

        /**
         * The library uses this type in its security checks; this stub only stores it, and nothing
         * in this class reads it again.
         */
        public CommonBuilder setSecurityType(SecurityType type) {
            this.securityType = type;
            return this;
        }

        /**
         * The library routes its prompts and error UI through this controller; this stub only
         * stores it, and nothing in this class reads it again.
         */
        public CommonBuilder setAgentWebUIController(AgentWebUIControllerImplBase agentWebUIController) {
            this.uiController = agentWebUIController;
            return this;
        }

        /** The layout shown when the main page fails; a tap on clickViewId (-1: anywhere) reloads. */
        public CommonBuilder setMainFrameErrorView(int errorLayout, int clickViewId) {
            this.errorLayout = errorLayout;
            this.errorClickViewId = clickViewId;
            return this;
        }

        public CommonBuilder useMiddlewareWebChrome(MiddlewareWebChromeBase middlewareWebChromeBase) {
            if (middlewareWebChromeBase == null) {
                return this;
            }
            if (middlewareWebChrome == null) {
                middlewareWebChrome = middlewareWebChromeTail = middlewareWebChromeBase;
            } else {
                middlewareWebChromeTail = middlewareWebChromeTail.enq(middlewareWebChromeBase);
            }
            return this;
        }

        public CommonBuilder useMiddlewareWebClient(MiddlewareWebClientBase middleWrareWebClientBase) {
            if (middleWrareWebClientBase == null) {
                return this;
            }
            if (middlewareWebClient == null) {
                middlewareWebClient = middlewareWebClientTail = middleWrareWebClientBase;
            } else {
                middlewareWebClientTail = middlewareWebClientTail.enq(middleWrareWebClientBase);
            }
            return this;
        }

        public CommonBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays openOtherPageWays) {
            this.openOtherPageWays = openOtherPageWays;
            return this;
        }

        public CommonBuilder interceptUnkownUrl() {
            this.interceptUnknownUrl = true;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            if (parent == null) {
                throw new NullPointerException("ViewGroup is null,Please check your parameters .");
            }
            return new PreAgentWeb(new AgentWeb(this));
        }
    }
}
