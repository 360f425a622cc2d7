/*
 * Shows the fan club introduction page in a WebView. initView builds the address from the stored
 * web base URL plus a hash route, then appendUserParams adds the user token and web language.
 * initView then configures the WebView and loads the page while a progress bar tracks loading.
 * Every link the page opens is loaded back into the same WebView by IntroUrlOverrideClient.
 */
package com.velmenia.live.business.fans

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import app.live.AppConfig
import app.live.SharedPrefsUtil
import com.velmenia.live.R
import dotc.common.BaseActivity
import kotlinx.android.synthetic.main.activity_fan_club_introduction_layout.*

class FanClubIntroductionActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_fan_club_introduction_layout

    override fun loadData() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        var fanClubUrl = SharedPrefsUtil.getInstance().webUrl + "#/fansIntroduction"
        fanClubUrl = appendUserParams(fanClubUrl)

        mWebView?.run {
            settings?.run {
                textZoom = 100
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                javaScriptEnabled = true
                allowContentAccess = true
                setAppCacheEnabled(false)
                builtInZoomControls = false
                useWideViewPort = true
                loadWithOverviewMode = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                setDomStorageEnabled(true)
            }
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            webViewClient = IntroUrlOverrideClient()
            webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    // The bar hides at 100 and otherwise mirrors the reported progress; it is made
                    // visible after loadUrl is called.
                    if (newProgress == 100) {
                        progressbar.visibility = View.GONE
                    } else {
                        progressbar.progress = newProgress
                    }
                }
            }
            loadUrl(fanClubUrl)
        }
        progressbar.visibility = View.VISIBLE
    }

    internal class IntroUrlOverrideClient : WebViewClient() {
        /**
         * Loading the URL itself and returning true keeps every navigation inside this WebView
         * instead of handing it to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }

    private fun appendUserParams(webUrl: String): String {
        var cloneWebUrl = webUrl
        val uid = SharedPrefsUtil.getInstance().uidAndToken[1]
        val language = AppConfig.getInstance().webLanguage2
        if (!cloneWebUrl.startsWith("http://") && !cloneWebUrl.startsWith("https://")) {
            cloneWebUrl = "http://$cloneWebUrl"
        }
        return if (cloneWebUrl.contains("?")) {
            "$cloneWebUrl&userToken=$uid&language=$language"
        } else {
            "$cloneWebUrl?userToken=$uid&language=$language"
        }
    }

}
