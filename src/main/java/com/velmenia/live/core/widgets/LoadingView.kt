/*
 * An ImageView showing the loading animation list, which plays only while the view is attached to
 * a window.
 */
package com.velmenia.live.core.widgets

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.widget.ImageView
import com.velmenia.live.R

/**
 * Loading 动画播放
 */

class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {


    init {
        setImageResource(R.drawable.anim_list_loading)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (this.drawable as? Animatable)?.run {
            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (this.drawable as? Animatable)?.run {
            stop()
        }
    }
}
