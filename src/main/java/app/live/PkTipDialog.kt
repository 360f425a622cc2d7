/*
 * Builds a bottom-anchored dialog that shows PK tip content in a web view. The Builder owns a
 * Config whose context is set at construction and whose shadow and cancelable flags choose the
 * theme and how the dialog can be dismissed. create() sets up the window, inflates the layout,
 * wires the views, and then applies content and cancel flags, while show() just creates and shows.
 * The web view loads ApiConfig.pkTipUrl with the current language as a query parameter and stops
 * the progress bar once loading reaches 100.
 */
package app.live

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.velmenia.live.R
import com.velmenia.live.business.live.video.pk.widgets.HorizontalProgressView
import com.velmenia.live.core.utils.logMessage

class PkTipDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    class Builder(context: Context){

        private val config: Config = Config().apply { this.context = context }

        fun create(): PkTipDialog {
            // When shadow is true the shadowed no-title theme is used, and with the default false
            // the no-shadow theme is used.
            val dialog = PkTipDialog(config.context,
                    if (config.shadow) R.style.Theme_Light_NoTitle_Dialog
                    else R.style.Theme_Light_NoTitle_NoShadow_Dialog)
            dialog.window?.apply {
                setWindowAnimations(R.style.Animation_Bottom_Rising)
                // Clearing the decor padding lets the MATCH_PARENT width reach the screen edges.
                decorView.setPadding(0, 0, 0, 0)
                attributes = attributes.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                }
                setGravity(Gravity.BOTTOM)
            }

            // Inflated with no parent, so the root's own layout_ attributes are not applied.
            val root = LayoutInflater.from(config.context).inflate(R.layout.dialog_live_pk_tip, null)
            setupViews(root, dialog)

            dialog.setContentView(root)
            // One flag governs both outside touches and back-key cancellation, and it defaults to
            // true.
            dialog.setCanceledOnTouchOutside(config.cancelable)
            dialog.setCancelable(config.cancelable)
            return dialog
        }

        fun show(){
            create().show()
        }

        private fun setupViews(view: View, dialog: PkTipDialog) {
            view.findViewById<View>(R.id.ivClose).setOnClickListener {
                dialog.dismiss()
            }
            view.findViewById<TextView>(R.id.title).setText(R.string.pk)

            setupWebView(view)
        }

        private fun setupWebView(view: View) {
            val progressBar = view.findViewById<HorizontalProgressView>(R.id.loadingProgress)

            // ApiConfig.pkTipUrl must not already hold a query string, because "?" is appended.
            val url = ApiConfig.pkTipUrl + "?language=" + LocaleManager.getLanguage()
            val webView = view.findViewById<WebView>(R.id.web)
            val settings = webView.settings

            settings.setJavaScriptEnabled(true)
            settings.setDomStorageEnabled(true)
            // Cached copies are used even when stale, and the network is used only when nothing is
            // cached.
            settings.cacheMode = android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lets an HTTPS page load HTTP subresources; the setting exists only from
                // Lollipop, hence the version check.
                settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            webView.setWebViewClient(object : WebViewClient() {
                // Links open inside this web view.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // Returning true after loadUrl keeps navigation here; a null request reloads
                    // the tip url.
                    view?.loadUrl(request?.url?.toString() ?: url)
                    return true
                }
            })

            webView.setWebChromeClient(object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    // Only a report of 100 or more stops the bar, and intermediate progress is not
                    // passed to it.
                    if (newProgress >= 100) {
                        progressBar.stop()
                    }
                }
            })
            webView.loadUrl(url)
            progressBar.start()
            logMessage("LivePKSignDialog openUrl $url")
        }

    }

    class Config {
        /**
         * Must be assigned before create() reads it, and the Builder does this in its initializer.
         */
        lateinit var context: Context

        var shadow = false

        var cancelable: Boolean = true
    }
}
