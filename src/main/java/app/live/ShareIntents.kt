/*
 * Builds an ACTION_SEND intent from a Bundle and starts it at once. The text comes from "Content",
 * or from "Link" when Content is empty, and a non-empty "ImagePath" turns the intent into an image
 * share.
 */
package app.live

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

class ShareIntents {
    companion object {
        fun share(activity: Activity, bundle: Bundle) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.putExtra(Intent.EXTRA_EMAIL, "mailto:")
            val content = bundle.getString("Content")
            // If both Content and Link are null or empty, no EXTRA_TEXT is added.
            if (TextUtils.isEmpty(content)) {
                val link = bundle.getString("Link")
                link?.let {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, it)
                }
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, content)
            }
            val imagePath = bundle.getString("ImagePath")
            if (TextUtils.isEmpty(imagePath)) {
                shareIntent.type = "text/plain"//分享文本
            } else {
                // ImagePath is parsed as given into the stream URI.
                val uri = Uri.parse(imagePath)
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                shareIntent.type = "image/*"//分享图片
            }
            activity.startActivity(shareIntent)
        }
    }
}
