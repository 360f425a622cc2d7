/*
 * Builds a bottom-anchored, full-width dialog that shows a PK tip web page and a confirm button.
 * DialogBuilder fills a DialogParams, and create() applies the theme, window layout and cancel
 * flags from it. It then inflates the layout and wires the button and the web view. The web page
 * is loaded with the current language, links stay inside the same view, and a progress bar runs
 * until loading reports 100. Confirming dismisses the dialog and then passes the stored value to
 * the callback.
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
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.velmenia.live.R
import com.velmenia.live.business.live.video.pk.widgets.HorizontalProgressView
import com.velmenia.live.core.utils.logMessage as mtraceError

/**
 * The constructor is private, so instances come only from DialogBuilder.create().
 */
class LivePKTipDialog private constructor(context: Context, theme: Int) : Dialog(context, theme) {

	class DialogBuilder(context: Context) {
		private val param = DialogParams()

		init {
			param.context = context
		}

		/**
		 * Stores the listener and the value that will be handed back when the confirm button is
		 * pressed; returns the builder for chaining.
		 */
		fun setCallback(callback: Callback, value: Int): DialogBuilder {
			param.listener = callback
			param.value = value
			return this
		}


		/**
		 * Each call makes a new dialog; lightTheme picks between the shadowed and shadowless
		 * no-title styles.
		 */
		fun create(): LivePKTipDialog {
			val dialog: LivePKTipDialog
			dialog = if (param.lightTheme) {
				LivePKTipDialog(param.context, R.style.Theme_Light_NoTitle_Dialog)
			} else {
				LivePKTipDialog(param.context, R.style.Theme_Light_NoTitle_NoShadow_Dialog)
			}

			val window = dialog.window
			if (window != null) {
				window.setWindowAnimations(R.style.Animation_Bottom_Rising)
				//设置宽高
				window.decorView.setPadding(0, 0, 0, 0)
				val layoutParams = window.attributes
				layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
				layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
				window.attributes = layoutParams
				window.setGravity(Gravity.BOTTOM)
			}


			val dialogView = LayoutInflater.from(param.context).inflate(R.layout.dialog_live_pk_tip, null)
			bindConfirmButton(dialogView, dialog)

			dialog.setContentView(dialogView)
			// cancelable defaults to true, so both back press and outside touch close the dialog.
			dialog.setCanceledOnTouchOutside(param.cancelable)
			dialog.setCancelable(param.cancelable)
			return dialog
		}

		fun show() {
			create().show()
		}

		private fun bindConfirmButton(dialogView: View, dialog: LivePKTipDialog) {
			// The dialog is dismissed before the listener runs; value is null if setCallback was
			// never called.
			dialogView.findViewById<View>(R.id.btnRight).setOnClickListener {
				dialog.dismiss()
				param.listener?.onResult(param.value)
			}

			bindWebView(dialogView)
		}

		private fun bindWebView(dialogView: View) {
			val progressView = dialogView.findViewById<HorizontalProgressView>(R.id.loadingProgress)

			val url = "${ApiConfig.pkTipUrl}?language=${LocaleManager.getLanguage()}"
			val webView: WebView = dialogView.findViewById(R.id.web)
			webView.settings.javaScriptEnabled = true
			webView.settings.domStorageEnabled = true
			// A cached copy is served whenever one exists, even if it is stale; the network is
			// used only on a cache miss.
			webView.settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
			//5.0以上允许加载http和https混合的页面
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
			}

			// Links inside the page open in this web view.
			webView.webViewClient = UrlOverrideClient(url)
			webView.webChromeClient = ProgressChromeClient(progressView)

			webView.loadUrl(url)
			progressView.start()

			mtraceError("LivePKTipDialog openUrl $url")
		}

		private class UrlOverrideClient(val url: String) : WebViewClient() {
			/**
			 * Returning true cancels the default handling after the URL is reloaded here; a null
			 * request falls back to the dialog's starting URL.
			 */
			override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
				view?.loadUrl(request?.url?.toString() ?: url)
				return true
			}
		}

		private class ProgressChromeClient(val progressView: HorizontalProgressView) : WebChromeClient() {
			override fun onProgressChanged(view: WebView?, newProgress: Int) {
				// The bar stops only when progress reaches 100; a load that never completes leaves
				// it running.
				if (newProgress >= 100) {
					progressView.stop()
				}
			}
		}
	}

	/**
	 * Mutable holder that the builder fills in and that create() reads.
	 */
	class DialogParams {
		lateinit var context: Context
		var cancelable = true

		var lightTheme = false
		var value: Int? = null
		var listener: Callback? = null
	}

	interface Callback {
		fun onResult(value: Int?)
	}
}
