/*
 * Shares content from an Activity. The companion builders return Firebase dynamic link builders
 * for a URL or for homepage, moment and live paths. dispatchAction routes a numeric action code
 * and a Bundle to a Facebook share dialog, WhatsApp, share intents, the clipboard or a system
 * chooser. Actions 101, 102, 103, 106 and 107 skip the share when activity is null.
 */
package app.live

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.widget.ShareDialog
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.velmenia.live.R

/**
 * activity is a var, so the holder can be pointed at another Activity or cleared; the companion
 * builders don't use it.
 */
class ShareHelper(var activity: Activity?) {

    companion object {

        /**
         * Returns an unbuilt builder so callers can still change it. The deep link is the given
         * url, with Android parameters for the app package, a Play Store fallback URL and iOS
         * parameters.
         */
        fun buildLink(url: String): DynamicLink.Builder {
            return FirebaseDynamicLinks.getInstance()
                    .createDynamicLink()
                    .setLink(Uri.parse(url))
                    .setDomainUriPrefix("https://preview.page.link/app.example")
                    .setAndroidParameters(
                            DynamicLink.AndroidParameters.Builder("com.velmenia.live")
                                    .setFallbackUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.velmenia.live"))
                                    .build())
                    .setIosParameters(
                            DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
                                    .setAppStoreId("YOUR_APP_STORE_ID")
                                    .build())
        }

        fun buildHomepageLink(paramsMap: Map<String,String>): DynamicLink.Builder {
            // Each pair is appended as key=value& with values as given, in map iteration order. So
            // {uid=7} gives ".../alhomepage?uid=7&", and an empty map leaves the URL ending in
            // "?".
            var params = "https://preview.page.link/app.example/alhomepage?"
            paramsMap.forEach {
                params += it.key + "=" + it.value + "&"
            }
            return buildLink(params)
        }

        fun buildMomentLink(paramsMap: Map<String, String>): DynamicLink.Builder {
            // Builds the query the same way as buildHomepageLink, on the moment path.
            var params = "https://preview.page.link/app.example/moment?"
            paramsMap.forEach {
                params += it.key + "=" + it.value + "&"
            }
            return buildLink(params)
        }

        fun buildLiveLink(paramsMap: Map<String, String>): DynamicLink.Builder {
            // Builds the query the same way as buildHomepageLink, on the live path.
            var params = "https://preview.page.link/app.example/live?"
            paramsMap.forEach {
                params += it.key + "=" + it.value + "&"
            }
            return buildLink(params)
        }

    }

    /**
     * action picks the channel: 101 share dialog, 102 WhatsApp text, 103 ShareIntents, 104
     * clipboard, 106 plain-text chooser, 107 direct WhatsApp. Any other code, 105 included, does
     * nothing.
     */
    fun dispatchAction(action: Int, bundle: Bundle) {
        when (action) {
            101 -> {
                activity?.let {
                    val shareDialog = ShareDialog(it)
                    // Share results go to a new ShareCallback: cancel shows a toast and errors
                    // print their stack trace.
                    shareDialog.registerCallback(CallbackManager.Factory.create(), createShareCallback())
                    // getInt returns 0 for a missing "Sence" key, so only 103 builds photo
                    // content; 101, 102, 0 and any other value build link content.
                    when (bundle.getInt("Sence")) {
                        101 -> {
                            shareDialog.show(ShareContentBuilder.Factory.createLinkContent(bundle))
                        }
                        102 -> {
                            shareDialog.show(ShareContentBuilder.Factory.createLinkContent(bundle))
                        }
                        103 -> {
                            shareDialog.show(ShareContentBuilder.Factory.createPhotoContent(bundle))
                        }
                        else -> {
                            shareDialog.show(ShareContentBuilder.Factory.createLinkContent(bundle))
                        }
                    }

                }
            }

            102 -> {
                activity?.let {
                    ShareUtils.shareTextToWhatsApp(it, bundle)
                }
            }

            103 -> {
                activity?.let {
                    ShareIntents.share(it, bundle)
                }
            }

            104 -> {
                // Nothing happens without a "Link" string. With one, it becomes the primary clip
                // labelled "share", and a success toast follows.
                val shareLink = bundle.getString("Link")
                shareLink?.let {
                    val cbm = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cbm.setPrimaryClip(ClipData.newPlainText("share", it))
                    activity?.getString(R.string.copy_success)?.let { ToastUtil.show(it) }
                }
            }

            106 -> {
                val shareIntent = Intent()
                shareIntent.apply {
                    this.action = Intent.ACTION_SEND
                    // Type and text are set only when "Content" exists; without it the chooser
                    // still opens, with a bare ACTION_SEND intent.
                    bundle.getString("Content")?.let {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, it)
                    }
                }
                activity?.let {
                    it.startActivity(Intent.createChooser(shareIntent, it.resources?.getString(R.string.share_to)))
                }
            }

            107 -> {
                // Reads activity once, so every branch below uses the same reference.
                val activityRef = activity
                // Sence 101 and 102 send text and 103 sends an image; any other value, including a
                // missing key (0), sends nothing.
                when (bundle.getInt("Sence")) {
                    101 -> {
                        activityRef?.let {
                            ShareUtils.shareTextToWhatsApp(it, bundle)
                        }
                    }
                    102 -> {
                        activityRef?.let {
                            ShareUtils.shareTextToWhatsApp(it, bundle)
                        }
                    }
                    103 -> {
                        activityRef?.let {
                            ShareUtils.shareImageToWhatsApp(it, bundle)
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns a new ShareCallback on each call; the helper keeps no reference to it.
     */
    fun createShareCallback(): FacebookCallback<Sharer.Result> {
        return ShareCallback()
    }

    /**
     * Reacts only on cancel, with a toast; an error prints its stack trace, and success has no
     * visible effect.
     */
    internal class ShareCallback : FacebookCallback<Sharer.Result> {

        override fun onCancel() {
            ToastUtil.show(R.string.cancel_share)
        }

        override fun onError(error: FacebookException?) {
            error?.printStackTrace()
        }

        override fun onSuccess(result: Sharer.Result?) {
            result?.hashCode()
        }

    }


}
