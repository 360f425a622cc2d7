/*
 * Shows an activity web page in a dialog inset from the screen edges, with the user's token and
 * language appended to its URL. newInstance stores the raw URL in the arguments, and openUrl reads
 * it back on first use. onViewCreated sets up the WebView, which keeps all navigation inside
 * itself, exposes the token to page scripts and shows the close button once loading completes.
 * onDestroyView releases the WebView.
 */
package com.velmenia.live.business.live.video.panel.active

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.live.AppConfig
import app.live.SharedPrefsUtil
import com.velmenia.live.R
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import app.live.DebugLogger
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.ui.PureBaseDialogFragment
import kotlinx.android.synthetic.main.fragment_live_active_dialog.*
import androidx.lifecycle.ViewModelProviders

/**
 * 活动弹框
 */
class LiveActiveDialogFragment : PureBaseDialogFragment() {

    private val loggerLazy = lazy { DebugLogger(javaClass.simpleName) }
    private val logger by loggerLazy

    private val roomViewModelLazy = lazy { ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java) }
    private val roomViewModel by roomViewModelLazy

    private val roomNoLazy = lazy { arguments?.getInt(EXTRA_ROOM_NO)!! }
    private val roomNo by roomNoLazy

    /**
     * Throws if the arguments or the URL entry are missing. The token is read only once, when this
     * is first accessed.
     */
    private val openUrlLazy = lazy {
        buildUrlWithParams(arguments?.getString(EXTRA_ACTIVE_URL)!!)
    }


    private val openUrl by openUrlLazy


    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // Blocks HTTP subresources on HTTPS pages. This setting exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        val mSettings = webView.settings
        mSettings.textZoom = 100
        mSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        mSettings.javaScriptEnabled = true // 设置支持javascript脚本
        mSettings.allowContentAccess = true // 允许访问Content Provider的资源
        mSettings.setAppCacheEnabled(false) // 禁用 AppCache
        mSettings.builtInZoomControls = false
        mSettings.useWideViewPort = true
        mSettings.loadWithOverviewMode = true
        mSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        mSettings.cacheMode = WebSettings.LOAD_NO_CACHE // 设置缓存模式
        mSettings.domStorageEnabled = true
        mSettings.javaScriptCanOpenWindowsAutomatically = true
        // 支持多窗口
        mSettings.setSupportMultipleWindows(true)
        // Page scripts can call android.getToken() to read the current token at any time, not only
        // the one placed in the URL.
        webView.addJavascriptInterface(TokenBridge(), "android")
        // 使用硬件加速层
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.setBackgroundColor(0) // 透明背景
        webView.setWebViewClient(object : WebViewClient() {
            // Every navigation loads in this same WebView. A request without a URL reloads
            // openUrl, and returning true stops the default handling.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                view?.loadUrl(request?.url?.toString() ?: openUrl)
                return true
            }
        })

        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The close button appears only once a page reports full progress.
                if (newProgress >= 100) {
                    close.visibility = View.VISIBLE
                }
            }
        })
        webView.loadUrl(openUrl)

        // Logs only the part before the query, so the token and language parameters are not
        // written to the log.
        logger.info("openUrl ${openUrl.substringBefore("?")}")
    }

    class TokenBridge {
        @JavascriptInterface
        fun getToken(): String {
            // Takes the second entry of the uid-and-token pair, the same value buildUrlWithParams
            // appends to the URL.
            return SharedPrefsUtil.getInstance().getUidAndToken()[1]
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, data: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_active_dialog, container, false)
    }


    /**
     * Releases the WebView together with the view. A recreated view gets a fresh WebView from
     * setupWebView in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        close.setOnClickListener(null)
        webView.destroy()
        webContainer.removeAllViews()
    }

    override fun onViewCreated(view: View, data: Bundle?) {
        super.onViewCreated(view, data)
        setupWebView()
        close.setThrottleClickListener {
            // 关闭
            dismissAllowingStateLoss()
        }
    }



    /**
     * url 可能没有 http 前缀，补上后追加 token 与语言参数
     */
    fun buildUrlWithParams(url: String): String {
        val userToken = SharedPrefsUtil.getInstance().getUidAndToken()[1]

        val language = AppConfig.getInstance().webLanguage2
        var urlNew = url
        if (!urlNew.startsWith("http://") && !urlNew.startsWith("https://")) {
            urlNew = "https://$urlNew"
        }
        if (urlNew.contains("?")) {
            urlNew += "&userToken=$userToken&language=$language"
        } else {
            urlNew += "?userToken=$userToken&language=$language"
        }
        return urlNew

    }

    override fun applyWindowStyle(win: Window) {
        win.setWindowAnimations(R.style.BaseDialog_AnimationStyle)
        // With match-parent width and height, this padding keeps the content 30dp from each side
        // and 120dp from the top and bottom.
        win.decorView.setPadding(30.dp2px(), 120.dp2px(), 30.dp2px(), 120.dp2px())
        val params = win.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        win.attributes = params
        win.setGravity(Gravity.CENTER)
    }

    companion object {
        /* 数据 */
        private const val EXTRA_ROOM_NO = "extra_room_no"
        private const val EXTRA_ACTIVE_URL = "extra_active_url"

        /**
         * This is the only place the URL argument is set; openUrl reads it back by the same key.
         */
        fun newInstance(roomNo: Int, activeUrl: String): LiveActiveDialogFragment {
            val fragment = LiveActiveDialogFragment()
            val args = Bundle()
            args.putInt(EXTRA_ROOM_NO, roomNo)
            args.putString(EXTRA_ACTIVE_URL, activeUrl)
            fragment.arguments = args
            return fragment
        }
    }
}
