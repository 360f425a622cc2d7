/*
 * Extension helpers for views, contexts and lifecycle owners. View.findActivity relies on the
 * top-level findActivity(Context), which unwraps ContextWrapper layers. When that finds nothing,
 * it falls back to the tracker's current activity, and findFragmentActivity narrows that result
 * further. Other helpers scroll lists, load images through Glide, throttle clicks through an
 * RxJava stream, run code at ON_DESTROY, resolve theme attributes and hide the keyboard.
 */
@file:JvmName("ViewExtensionsKt")

package com.velmenia.live.core.utils.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import app.live.ActivityTracker
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.RequestOptions
import com.velmenia.live.core.utils.logDebug
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

fun RecyclerView?.scrollToBottom() {
    this?.run {
        if (this.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            // With no adapter the count is -1, so the guard below skips scrolling; with 5 items it
            // scrolls to position 4.
            val count = this.adapter?.itemCount ?: -1
            if (count > 0)
                this.smoothScrollToPosition(count - 1)
        }
    }
}

fun View.findFragmentActivity(): FragmentActivity? = findActivity() as? FragmentActivity

fun ImageView.loadImage(
    url: String?, placeholder: Int? = null, error: Int? = null,
    transform: Transformation<Bitmap>? = null
) {
    logDebug("image load $url")
    // A null or empty url never reaches Glide; the placeholder is shown only if one was given.
    if (url.isNullOrEmpty()) {
        placeholder?.let { setImageResource(it) }
        return
    }
    Glide.with(this)
        .load(url).apply {
            // RequestOptions are built and applied only when at least one option was passed.
            if (placeholder != null || error != null || transform != null) {
                val options = RequestOptions()
                placeholder?.let {
                    options.placeholder(it)
                }
                error?.let { options.error(it) }
                transform?.let {
                    options.transform(it)
                }
                apply(options)
            }
        }.into(this)
}

fun ViewGroup.inflate2(layoutRes: Int): View =
    LayoutInflater.from(context).inflate(layoutRes, this, false)

fun View.setThrottleClickListener(callback: (View) -> Unit) {
    // Each click is pushed into the stream as the clicked view.
    Observable.create<View> { emitter ->
        setOnClickListener {
            emitter.onNext(it)
        }
    }.throttleFirst(400, TimeUnit.MILLISECONDS)
        .doOnNext {
            callback.invoke(it)
        }.subscribe()
}


fun View.findActivity(): Activity? {
    // Falls back to the tracker's current activity when the context chain holds no Activity.
    return findActivity(context) ?: return ActivityTracker.getInstance().currentActivity
}

/**
 * The callback runs when the owner's lifecycle reaches ON_DESTROY.
 */
fun LifecycleOwner.runOnDestroy(callback: () -> Unit) {
    this.lifecycle.addObserver(object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            callback.invoke()
        }
    })
}

/**
 * Walks baseContext links recursively until it finds an Activity or a context that is not a
 * wrapper.
 */
fun findActivity(context: Context?): Activity? {
    if (context == null)
        return null
    if (context is Activity)
        return context
    if (context is ContextWrapper)
        return findActivity(context.baseContext)
    return null
}

fun Context.resolveThemeAttribute(attr: Int): Int {
    // References are resolved; if the attribute does not resolve, resourceId keeps its default of
    // 0.
    with(TypedValue().also { theme.resolveAttribute(attr, it, true) }, { return resourceId })
}

fun Activity.closeKeyBoard(): Boolean {
    // Stays false when no InputMethodManager is available; otherwise it holds
    // hideSoftInputFromWindow's result.
    var result = false
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let { imm ->
        result = imm.hideSoftInputFromWindow(window.decorView.applicationWindowToken, 0)
    }
    return result
}
