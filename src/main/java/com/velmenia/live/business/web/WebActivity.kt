/*
 * Shows one URL, taken from the intent, in an AgentWeb-managed WebView placed inside the
 * webContent container. onCreate sets the layout and then initWebView builds the AgentWeb object
 * in one chain: it wires in the page client, chrome clients, permission interceptor, settings and
 * middlewares, and starts loading. The page client times each load and shows the back controls
 * only when the page is not the start URL. The middleware chrome copies page titles into the
 * toolbar. The Activity's pause, resume, destroy and key events are forwarded to agentWeb, which
 * must be built in onCreate before any of them run.
 */
package com.velmenia.live.business.web

import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.live.AppAgentWebUiController
import app.live.AppMiddlewareWebChrome
import app.live.AppMiddlewareWebClient
import app.live.AppWebChromeClient
import com.google.gson.Gson
import com.just.agentweb.AbsAgentWebSettings
import com.just.agentweb.AgentWeb
import com.just.agentweb.AgentWebConfig
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.IAgentWebSettings
import com.just.agentweb.MiddlewareWebChromeBase
import com.just.agentweb.MiddlewareWebClientBase
import com.just.agentweb.PermissionInterceptor
import com.just.agentweb.WebViewClient
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.ui.PureBaseActivity

class WebActivity : PureBaseActivity() {

    companion object {
        private const val TAG = "WebActivity"
    }

    private val title by lazy { intent.getStringExtra("extra_title") }

    /**
     * The start URL, loaded by go() and compared against in onPageStarted to decide whether back
     * is shown.
     */
    private val urls by lazy { intent.getStringExtra("extra_url") }

    private lateinit var middlewareWebClient: MiddlewareWebClientBase

    private lateinit var agentWeb: AgentWeb

    private lateinit var middlewareWebChrome: MiddlewareWebChromeBase

    var webViewClient: WebViewClient = object : WebViewClient() {

        // Keyed by URL; a reload overwrites the start time, and a URL that finishes with no
        // recorded start logs nothing.
        val pageStartTimes = HashMap<String, Long>()

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            pageStartTimes[url]?.let {
                // For example, a start stamp of 1000 ms and a finish at 1350 ms logs "used
                // time:350".
                val now = System.currentTimeMillis()
                Log.i(
                        TAG,
                        "  page mUrl:$url  used time:${now - pageStartTimes[url]!!}"
                )
            }
        }

        override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {

            Log.i(TAG, "mUrl:$url onPageStarted  target:$urls")
            pageStartTimes[url] = System.currentTimeMillis()

            // Exact string match: the same page with a different query or fragment counts as
            // another page and shows the back controls.
            if (url == urls) {
                setBackVisibility(View.GONE)
            } else {
                setBackVisibility(View.VISIBLE)
            }
        }

        override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
        }

        override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
        }

        override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest
        ): WebResourceResponse? {
            return super.shouldInterceptRequest(view, request)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            // Delegates to the String overload, so both WebView callback paths apply the same
            // rule.
            return shouldOverrideUrlLoading(view, url)
        }


        override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val hitTestResult = view.hitTestResult
            Log.i(TAG, "view:${Gson().toJson(hitTestResult)}")
            Log.i(TAG, "mWebViewClient shouldOverrideUrlLoading:$url")
            if (url.startsWith("intent://") && url.contains("com.youku.phone")) {
                return true
            }
            return false
        }
    }

    private fun createMiddlewareWebClient(): MiddlewareWebClientBase {

        middlewareWebClient = object : AppMiddlewareWebClient() {

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                // Any URL starting with "agentweb" is logged and consumed here; all others fall
                // through to the parent middleware.
                if (url.startsWith("agentweb")) {
                    Log.i(TAG, "agentweb scheme ~")
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
            ): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        return middlewareWebClient
    }

    var permissionInterceptor: PermissionInterceptor = DenyAllPermissions

    /**
     * intercept answers false for every URL, permission list and action, including null ones.
     */
    private object DenyAllPermissions : PermissionInterceptor {
        override fun intercept(
                url: String?,
                permissions: Array<out String>?,
                action: String?
        ) = false
    }

    private fun createAgentWebSettings(): IAgentWebSettings<*> {
        return EmptyAgentWebSettings()
    }

    /**
     * bindAgentWebSupport is empty, so only what AbsAgentWebSettings itself applies takes effect.
     */
    private class EmptyAgentWebSettings : AbsAgentWebSettings() {

        override fun bindAgentWebSupport(agentWeb: AgentWeb) {

        }
    }

    private fun initWebView() {

        val builder = AgentWeb.with(this)

        // The container must be a LinearLayout, or this cast throws.
        val ll = findViewById<View>(R.id.webContent) as LinearLayout
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val genericsFuture =
                builder.setAgentWebParent(ll, -1, layoutParams)

        // Every builder step returns a nullable value, hence the ?. chain. If any step yields
        // null, the whole result is null and the !! below throws.
        val createGenericsWebFuture = genericsFuture.useDefaultIndicator(
                -1,
                3
        )?.setAgentWebWebSettings(createAgentWebSettings())
                ?.setWebViewClient(webViewClient)
                ?.setWebChromeClient(AppWebChromeClient())
                ?.setPermissionInterceptor(permissionInterceptor)
                ?.setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                ?.setAgentWebUIController(AppAgentWebUiController(this))

                ?.setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                ?.useMiddlewareWebChrome(createMiddlewareWebChrome())
                ?.useMiddlewareWebClient(createMiddlewareWebClient())
                ?.setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                ?.interceptUnkownUrl()
                ?.createAgentWeb()
                ?.ready()
                ?.go(urls)

        // createAgentWeb().ready().go(urls) has already started loading. The lateinit field must
        // be set here, before any lifecycle callback reads it.
        this.agentWeb = createGenericsWebFuture!!
        // AgentWeb debug mode is switched on only when the app is built debuggable.
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            AgentWebConfig.debug()
        }

        // Hidden until onPageStarted decides per URL.
        setBackVisibility(View.GONE)

        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setThrottleClickListener {
            // back() returns false when there is no history left, so the icon first steps back
            // through pages and then closes the screen.
            if (!agentWeb.back()) {
                finish()
            }
        }
        val ivFinish = findViewById<ImageView>(R.id.iv_finish)
        ivFinish.setThrottleClickListener {
            finish()
        }
        val webCreator = this.agentWeb.webCreator
        val webView = webCreator.webView
        webView.overScrollMode = View.OVER_SCROLL_NEVER
    }

    private fun createMiddlewareWebChrome(): MiddlewareWebChromeBase {

        middlewareWebChrome = object : AppMiddlewareWebChrome() {
            override fun onReceivedTitle(
                    view: WebView?,
                    title: String?
            ) {
                super.onReceivedTitle(view, title)
                // Each received title overwrites the toolbar text; a null title leaves it empty.
                findViewById<TextView>(R.id.toolbar_title).text = title
            }
        }
        return middlewareWebChrome
    }

    /**
     * The back icon and its divider line are always shown or hidden together.
     */
    private fun setBackVisibility(visible: Int) {
        findViewById<ImageView>(R.id.iv_back).visibility = visible
        findViewById<View>(R.id.view_line).visibility = visible
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web_new)

        // Must follow setContentView, because initWebView looks up views in that layout.
        initWebView()
    }

    override fun onDestroy() {
        super.onDestroy()
        agentWeb.webLifeCycle.onDestroy()
    }

    override fun onKeyDown(
            keyCode: Int,
            event: KeyEvent
    ): Boolean {

        // AgentWeb sees key events first, for example stepping back in page history; anything it
        // does not handle goes to the default handling.
        return if (this.agentWeb!!.handleKeyEvent(keyCode, event)) true else super.onKeyDown(
                keyCode,
                event
        )
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume are passed on to the WebView's lifecycle after the Activity's own.
        this.agentWeb.webLifeCycle.onPause()
    }

    override fun onResume() {
        super.onResume()
        this.agentWeb.webLifeCycle.onResume()
    }
}
