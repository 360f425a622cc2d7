/*
 * Builds a congratulation line for a treasure box as a Spanny and hands it to a callback on the UI
 * thread. The text starts from a string resource. The first gift's image is then fetched
 * synchronously through Glide on an IO thread and inserted as an ImageSpan. Finally the gift count
 * is appended in a colored span, and only the first gift in the list is used.
 */
package com.velmenia.live.business.live.tasktreasure

import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import app.live.ImageUtils
import app.live.Spanny
import com.bumptech.glide.Glide
import com.velmenia.live.R
import com.velmenia.live.core.utils.getAppContext
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.core.utils.parseColor
import com.velmenia.live.core.utils.runOnIO
import com.velmenia.live.core.utils.runOnUiThread
import com.velmenia.live.data.been.task.PushTaskBoxGiftItem

object LiveTreasureTextHelper {

    fun animTreasureText(superTreasure: kotlin.Boolean,
                         luckLevel: Int,
                         giftList: List<PushTaskBoxGiftItem>,
                         callback: (result: Spanny) -> Unit) {
        // An empty list returns without ever invoking the callback.
        val gift = giftList.firstOrNull() ?: return
        // Runs off the main thread because imageTarget.get() blocks until Glide has the bitmap. If
        // the load fails, the text is delivered without the image.
        runOnIO {
            val result = Spanny()
            if (superTreasure) {
                result.append(getResString(R.string.treasure_congratulation3))
            } else {
                // luckLevel fills the format argument of treasure_congratulation2; super boxes use
                // treasure_congratulation3 with no argument.
                result.append(String.format(getResString(R.string.treasure_congratulation2), luckLevel))
            }

            result.append(" ")


            val url = ImageUtils.buildImageUrl(
                    gift.giftImg,
                    dp2px(15),
                    type = 5
            )

            // This placeholder text is what the ImageSpan draws over; it is appended only when the
            // bitmap loaded.
            val key = "[id:${gift.giftId}]"
            val ctx = getAppContext()
            val imageTarget =
                    Glide.with(getAppContext()).asBitmap().load(url)
                            .submit(dp2px(15), dp2px(15))
            val bitmap = try {
                imageTarget.get()
            } catch (e: Exception) {
                null
            }
            if (bitmap != null) {
                val imgSpan = ImageSpan(
                        ctx,
                        bitmap
                )
                result.append(key, imgSpan)
            }

            result.append( "X${gift.num}",
                    ForegroundColorSpan(
                            parseColor("#FF8507")
                    ))

            // Delivered on the UI thread so the callback can set the text on a view directly.
            runOnUiThread {
                callback(result)
            }
        }
    }
}
