/*
 * Shows one remote image filling a RelativeLayout, with a progress bar centered vertically until
 * the load ends. setUrl reads the image size through PictureUploadHelper, may cap the decode size
 * at the screen, and has Glide deliver a bitmap to a shared CustomTarget. That target hides the
 * bar and reveals the image view on success, and on failure it only hides the bar. The image view
 * stays GONE until a bitmap arrives, and taps on either the image or the layout go to listener.
 */
package com.velmenia.live.widgets.photogallery

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import app.live.ActionCallback
import com.velmenia.live.R
import com.velmenia.live.core.picture.PictureUploadHelper
import com.velmenia.live.core.utils.getScreenHeight
import com.velmenia.live.core.utils.getScreenWidth
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

open class TouchImageLayout(mContext: Context, set: AttributeSet?): RelativeLayout(mContext, set) {
    val mProgressBar: ProgressBar by lazy {
        ProgressBar(mContext, null, android.R.attr.progressBarStyle)
    }

    val imageView: TouchImageView by lazy {  TouchImageView(mContext)  }

    private var url: String? = null
    var listener: ActionCallback? = null
    /**
     * Held as a field so repeated setUrl calls reuse one target; Glide clears the earlier request
     * on the same target.
     */
    private val imageTarget: CustomTarget<Bitmap> = object: CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            mProgressBar.visibility = View.GONE
            // MATRIX is set on every successful load, which overrides any earlier setScaleType
            // call.
            imageView.scaleType = ImageView.ScaleType.MATRIX
            imageView.setImageBitmap(resource)
            imageView.visibility = View.VISIBLE
        }
        override fun onLoadCleared(drawable: Drawable?) {

        }

        override fun onLoadFailed(drawable: Drawable?) {
            super.onLoadFailed(drawable)
            Log.i("加载失败",url?:"")
            mProgressBar.visibility = View.GONE
        }
    }

    init {
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.layoutParams = params
        addView(imageView)
        imageView.visibility = View.GONE

        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                listener?.onAction()
            }
        })

        val addParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addParams.addRule(CENTER_VERTICAL)
        // These margins are raw pixels, not dp.
        addParams.setMargins(30, 0, 30, 0)
        mProgressBar.layoutParams = addParams
        mProgressBar.isIndeterminate = false
        mProgressBar.max = 100
        addView(mProgressBar)

        setOnClickListener(object : OnClickListener{
            override fun onClick(view: View) {
                listener?.onAction()
            }
        })
    }

    fun setScaleType(scaleType: ImageView.ScaleType) {
        imageView.scaleType = scaleType
    }

    open fun setUrl(imageUrl: String) {
        val pair = PictureUploadHelper.readImageSize(imageUrl)

        this.url = imageUrl
        var context = this.context
        val request = Glide.with(context).asBitmap()
        // Sizing applies only when readImageSize gives a positive width and height; otherwise
        // Glide picks the size.
        if (pair.first > 0 && pair.second > 0) {
            val imgWidth = pair.first;
            val imgHeight = pair.second;
            var targetWidth = 0
            var targetHeight = 0
            // Landscape images are fitted by width and the rest by height, only when that side
            // reaches the screen size; for example, 2160x1080 on a 1080-wide screen gives
            // targetWidth 1080 and targetHeight 1080/2.0 = 540.
            if (imgWidth > imgHeight) {
                if (imgWidth >= getScreenWidth()) {
                    targetWidth = getScreenWidth()
                    targetHeight = (imgHeight / (imgWidth / getScreenWidth().toFloat())).toInt()
                }
            } else {
                if (imgHeight >= getScreenHeight()) {
                    targetHeight = getScreenHeight()
                    // For example, 1000x3000 on a 2000-tall screen gives a ratio of 1.5 and a
                    // width of 1000/1.5, truncated to 666.
                    targetWidth = (imgWidth / (imgHeight / getScreenHeight().toFloat())).toInt()
                }
            }
            // Images smaller than the screen leave both targets at 0, so no override is set.
            if (targetWidth > 0 && targetHeight > 0) {
                request.override(targetWidth, targetHeight)
            }
        }
        request.load(imageUrl)
        request.apply(RequestOptions.placeholderOf(R.mipmap.ic_placeholder))
                .apply(RequestOptions.errorOf(R.mipmap.ic_placeholder)).into(imageTarget)
    }
}
