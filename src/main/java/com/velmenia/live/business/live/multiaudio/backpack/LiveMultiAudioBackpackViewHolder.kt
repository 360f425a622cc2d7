/*
 * Binds one backpack gift cell and pulses the gift image while that gift is checked. bind stores
 * the item in the view's tag, and the throttled click listener reads it back to pass the gift to
 * the callback. backpackType chooses the labels: types 2 and 3 show the gift name in the coins
 * text, the count in giftName and an expiry text when selected. Other types show a coin icon and
 * the trimmed price. Child views are fetched lazily through findCachedViewById.
 */
package com.velmenia.live.business.live.multiaudio.backpack

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.live.AnimatorManager
import app.live.DateUtils as DateUtils2
import app.live.ImageUtils
import app.live.ViewProvider
import app.live.ZeroSuffixTrimmer
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.parseColor
import com.velmenia.live.data.been.GiftListBean

internal class LiveMultiAudioBackpackViewHolder(
    private val containerView: View,
    private val backpackType: Int,
    callback: (GiftListBean) -> Unit
) : RecyclerView.ViewHolder(containerView), ViewProvider {

    init {
        itemView.setThrottleClickListener {
            // The tag is set by bind, so a click arriving before any bind, or with a tag of
            // another type, is ignored.
            val bean = itemView.tag as? GiftListBean ?: return@setThrottleClickListener
            callback.invoke(bean)
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(item: GiftListBean) {
        itemView.tag = item

        if (item.isChecked) {
            selectedBorder.visibility = View.VISIBLE
            selectedCover.visibility = View.VISIBLE
            when (backpackType) {
                // For types 0 and 1, the selected badge shows the price followed by "xp". For
                // types 2 and 3, it shows the expiry text, or it is hidden when formatExpireTime
                // returns null.
                0, 1 -> {
                    selectedValue.text =
                        "${ZeroSuffixTrimmer.trimZeroSuffix(item.giftPrice?.toString())}xp"
                    selectedValue.visibility = View.VISIBLE
                }
                2, 3 -> {
                    val expireTimeText = DateUtils2.formatExpireTime(item.expireTime)
                    if (expireTimeText == null) {
                        selectedValue.visibility = View.GONE
                    } else {
                        selectedValue.text = expireTimeText
                        selectedValue.visibility = View.VISIBLE
                    }
                }
            }
            // A lucky gift shows the lucky label in place of the value badge, overriding the
            // visibility that was set just above.
            if (item.lucky != null && item.lucky == 1) {
                lucky.visibility = View.VISIBLE
                selectedValue.visibility = View.GONE
            } else {
                lucky.visibility = View.GONE
            }
            giftName.setTextColor("#C4C6C7".parseColor())
            startPulseAnimation()
        } else {
            selectedBorder.visibility = View.GONE
            selectedCover.visibility = View.GONE
            selectedValue.visibility = View.GONE
            lucky.visibility = View.GONE
            giftName.setTextColor("#848485".parseColor())
            // Holders are recycled, so an unchecked bind must stop any pulse left running from the
            // item this holder showed before.
            cancelPulseAnimation()
        }
        gift.loadImage(
            ImageUtils.buildImageUrl(item.giftImgUrl, Injection.screenWidthDivide4)
        )
        // The scale is reset so a cell whose pulse was cancelled mid-cycle does not stay enlarged.
        // For a checked cell, the new animator overwrites the scale on its next frame.
        gift.scaleX = 1f
        gift.scaleY = 1f
        when (backpackType) {
            2, 3 -> {
                coinsImage.visibility = View.GONE
                coins.setTextColor(if (item.isChecked) "#C4C6C7".parseColor() else "#848485".parseColor())
                coins.text = item.giftName
                giftName.text = "x${item.count}"
            }
            else -> {
                coinsImage.visibility = View.VISIBLE
                coins.setTextColor("#FFE80B".parseColor())
                coins.text = ZeroSuffixTrimmer.trimZeroSuffix(item.giftPrice?.toString())
                giftName.text = item.giftName
            }
        }
    }

    private var pulseAnimator: ValueAnimator? = null

    fun startPulseAnimation() {
        // The previous animator is cancelled first so that repeated binds of a checked item do not
        // stack several endless animators on the same image.
        cancelPulseAnimation()
        // Scales the image between 1 and 1.2 over 800 ms, reversing at each end and repeating
        // until cancelled.
        pulseAnimator = AnimatorManager.createAnimator(1f, 1.2f).apply {
            duration = 800
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            interpolator = Injection.accelerateDecelerateInterpolator
            addUpdateListener {
                val scale = it.animatedValue as Float
                gift.scaleX = scale
                gift.scaleY = scale
            }
        }
        pulseAnimator?.start()
    }

    fun cancelPulseAnimation() {
        pulseAnimator?.cancel()
    }

    override fun getView(): View {
        return containerView
    }

    // Looked-up child views are cached by id, including misses
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The map is created on first use. A null entry fails the check below, so a missing id is
     * searched again on every call, and only found views skip findViewById.
     */
    fun findCachedViewById(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        if (view == null) {
            view = getView().findViewById(id)
            cache[id] = view
        }
        return view
    }

    /**
     * These getters throw if the layout lacks the id: !! fails on null, and so does the cast of
     * null to a non-null view type.
     */
    private val selectedBorder: View
        get() = findCachedViewById(R.id.selectedBorder)!!

    private val selectedCover: View
        get() = findCachedViewById(R.id.selectedCover)!!

    private val selectedValue: TextView
        get() = findCachedViewById(R.id.selectedValue) as TextView

    private val lucky: TextView
        get() = findCachedViewById(R.id.lucky) as TextView

    private val giftName: TextView
        get() = findCachedViewById(R.id.giftName) as TextView

    private val gift: ImageView
        get() = findCachedViewById(R.id.gift) as ImageView

    private val coinsImage: ImageView
        get() = findCachedViewById(R.id.coinsImage) as ImageView

    private val coins: TextView
        get() = findCachedViewById(R.id.coins) as TextView
}
