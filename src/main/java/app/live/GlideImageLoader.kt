package app.live

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import java.io.File

/**
 * Loads images into ImageViews with Glide: urls with an optional placeholder, drawable resources,
 * local files, and avatars cropped to a circle. Each load replaces any load still pending for the
 * same view, so recycled list rows never show an older image. Views of a destroyed activity are
 * left alone.
 */
object GlideImageLoader {

    /**
     * Loads url into view. A null or empty url shows placeholder, or nothing when placeholder is
     * 0; placeholder is also shown while loading and when the load fails.
     */
    @JvmStatic
    @JvmOverloads
    fun loadImage(url: String?, view: ImageView, placeholder: Int = 0) {
        val glide = requestManager(view) ?: return
        if (url.isNullOrEmpty()) {
            showPlaceholder(glide, view, placeholder)
            return
        }
        val request = if (placeholder != 0) {
            glide.load(url).apply(RequestOptions().placeholder(placeholder).error(placeholder))
        } else {
            glide.load(url)
        }
        request.into(view)
    }

    /**
     * Loads a drawable resource (animated ones included) into view.
     */
    @JvmStatic
    fun loadResource(resId: Int, view: ImageView) {
        requestManager(view)?.load(resId)?.into(view)
    }

    /**
     * Loads a local image file into view.
     */
    @JvmStatic
    fun loadFile(file: File, view: ImageView) {
        requestManager(view)?.load(file)?.into(view)
    }

    /**
     * Loads an avatar url cropped to a circle. A null or empty url clears view.
     */
    @JvmStatic
    fun loadHead(url: String?, view: ImageView) {
        val glide = requestManager(view) ?: return
        if (url.isNullOrEmpty()) {
            showPlaceholder(glide, view, 0)
            return
        }
        glide.load(url).apply(RequestOptions.circleCropTransform()).into(view)
    }

    private fun showPlaceholder(glide: RequestManager, view: ImageView, placeholder: Int) {
        glide.clear(view)
        if (placeholder != 0) {
            view.setImageResource(placeholder)
        } else {
            view.setImageDrawable(null)
        }
    }

    /**
     * Glide refuses to start a load for a destroyed activity, so null is returned then.
     */
    private fun requestManager(view: ImageView): RequestManager? {
        val activity = findActivity(view.context)
        if (activity != null && activity.isDestroyed) {
            return null
        }
        return Glide.with(view)
    }

    private fun findActivity(context: Context?): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) {
                return current
            }
            current = current.baseContext
        }
        return null
    }
}
