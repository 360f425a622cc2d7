/*
 * Renders one seat of a multi-person audio room: an index badge, avatar, nickname, a state image
 * and a SeatVolumeView pulse. set fills all of these from a LiveSeatInfo. It treats null as an
 * empty seat and micStatus 1 as a seat showing the lock image. updateVolume touches only the pulse
 * and follows the same null and micStatus rules. Every child lookup goes through findChildView,
 * which caches views by id.
 */
package com.velmenia.live.business.live.multiaudio.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.live.ImageUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.data.been.live.multiaudio.LiveSeatInfo

class SeatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    /**
     * Sample avatars used only for the layout editor preview, picked by seat index.
     */
    private val randomPkIcons = listOf(
            R.mipmap.pk_random_1,
            R.mipmap.pk_random_2,
            R.mipmap.pk_random_3,
            R.mipmap.pk_random_4,
            R.mipmap.pk_random_5,
            R.mipmap.pk_random_6,
            R.mipmap.pk_random_7
    )

    /**
     * Read once from the SeatView_seatIndex attribute and -1 when absent. Any value below 1,
     * including that default, shows indexImage instead of a number.
     */
    private val seatIndex: Int

    private var viewCache: HashMap<Int, View?>? = null

    init {
        // Inflation must come before any findChildView call, including set(null) below, or no
        // child views exist to find.
        LayoutInflater.from(context).inflate(R.layout.layout_live_multi_audio_seat, this)

        val array = context.obtainStyledAttributes(attrs, R.styleable.SeatView)

        seatIndex = array.getInt(R.styleable.SeatView_seatIndex, -1)

        // Layout editor preview: show a sample avatar and the seat index
        if (isInEditMode) {
            // The double modulo keeps the index in 0..6 even for negative seats: -1 gives (-1 % 7
            // + 7) % 7 = 6.
            findChildView<RoundedImageView>(R.id.avatar).setImageResource(randomPkIcons[(seatIndex % randomPkIcons.size + randomPkIcons.size) % randomPkIcons.size])

            if (seatIndex < 1) {
                findChildView<ImageView>(R.id.indexImage).visibility = View.VISIBLE
                findChildView<TextView>(R.id.indexText).visibility = View.GONE
            } else {
                findChildView<ImageView>(R.id.indexImage).visibility = View.GONE
                findChildView<TextView>(R.id.indexText).visibility = View.VISIBLE
                findChildView<TextView>(R.id.indexText).text = seatIndex.toString()
            }
        } else {
            set(null)
        }

        array.recycle()
    }

    /**
     * Leaves the avatar, nickname and state image as set() left them; null info or micStatus 1
     * force volume 0.
     */
    fun updateVolume(info: LiveSeatInfo?) {
        if (info == null) {
            findChildView<SeatVolumeView>(R.id.volume).setVolume(0)
        } else {
            if (info.micStatus == 1) {
                findChildView<SeatVolumeView>(R.id.volume).setVolume(0)
            } else {
                findChildView<SeatVolumeView>(R.id.volume).setVolume(info.volume)
            }
        }
    }

    fun set(info: LiveSeatInfo?) {

        if (seatIndex < 1) {
            findChildView<ImageView>(R.id.indexImage).visibility = View.VISIBLE
            findChildView<TextView>(R.id.indexText).visibility = View.GONE
        } else {
            findChildView<ImageView>(R.id.indexImage).visibility = View.GONE
            findChildView<TextView>(R.id.indexText).visibility = View.VISIBLE
            findChildView<TextView>(R.id.indexText).text = seatIndex.toString()
        }

        // Empty seat: clears nickname and avatar, shows the state_null image and zeroes the pulse.
        if (info == null) {
            findChildView<TextView>(R.id.nickname).text = ""
            findChildView<RoundedImageView>(R.id.avatar).setImageResource(R.color.transparent)

            findChildView<ImageView>(R.id.seatState).visibility = View.VISIBLE
            findChildView<ImageView>(R.id.seatState).setImageResource(R.mipmap.live_multi_audio_state_null)

            findChildView<SeatVolumeView>(R.id.volume).setVolume(0)
        } else {
            // micStatus 1 clears the name and avatar like an empty seat but shows the lock image.
            if (info.micStatus == 1) {
                findChildView<TextView>(R.id.nickname).text = ""
                findChildView<RoundedImageView>(R.id.avatar).setImageResource(R.color.transparent)

                findChildView<ImageView>(R.id.seatState).visibility = View.VISIBLE
                findChildView<ImageView>(R.id.seatState).setImageResource(R.mipmap.live_multi_audio_state_lock)

                findChildView<SeatVolumeView>(R.id.volume).setVolume(0)

            } else {
                findChildView<TextView>(R.id.nickname).text = info.nickName

                val avatarView = findChildView<RoundedImageView>(R.id.avatar)

                // The profile picture URL is built with ImageUtils.dimenToPx(52) as its size, and
                // the grey oval drawable is passed for both drawable arguments.
                avatarView.loadImage(
                        ImageUtils.buildImageUrl(info.profilePicture, ImageUtils.dimenToPx(52)),
                        R.drawable.shape_oval_e8e8e8,
                        R.drawable.shape_oval_e8e8e8,
                        Injection.circleCrop
                )

                findChildView<ImageView>(R.id.seatState).visibility = View.GONE

                findChildView<SeatVolumeView>(R.id.volume).setVolume(info.volume)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findChildView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var v = viewCache!![id]
        if (v == null) {
            v = findViewById<View>(id)
            viewCache!![id] = v
        }
        return v as T
    }
}
