/*
 * Turns string extras from a Bundle into share content for the share SDK from com.facebook. It
 * builds either one photo from "ImagePath" or a link post from "AppName", "SubTitle", "Link" and
 * "Label". Missing keys are skipped rather than failing, so each builder gets only the fields
 * present.
 */
package app.live

import android.net.Uri
import android.os.Bundle
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent

class ShareContentBuilder {

    companion object Factory {

        fun createPhotoContent(args: Bundle): SharePhotoContent {
            val sharePhotoBuilder = SharePhotoContent.Builder()
            // Without ImagePath the photo has no image URL, but it is still added to the content.
            val sharePhoto = SharePhoto.Builder().apply {
                args.getString("ImagePath")?.let { image ->
                    setImageUrl(Uri.parse(image))
                }
            }.build()
            sharePhotoBuilder.addPhoto(sharePhoto)
            return sharePhotoBuilder.build()
        }

        fun createLinkContent(args: Bundle): ShareLinkContent {
            val linkBuilder = ShareLinkContent.Builder()
            linkBuilder.run {
                // Each present value ends with a newline, so AppName "A" and SubTitle "B" give the
                // quote "A\nB\n". With neither key present the quote is empty.
                setQuote(buildString {
                    args.getString("AppName")?.let { append(it + "\n") }
                    args.getString("SubTitle")?.let { append(it + "\n") }
                })
                args.getString("Link")?.let {
                    setContentUrl(Uri.parse(it))
                }
                // Label becomes the hashtag text exactly as given, with nothing added to it.
                args.getString("Label")?.let {
                    setShareHashtag(ShareHashtag.Builder().setHashtag(it).build())
                }
            }
            return linkBuilder.build()
        }
    }
}
