/*
 * Top-level helpers that reach the application context without a caller-supplied Context: resource
 * lookup, screen metrics, shared-preference reads and writes, Gson conversion, EventBus posting
 * and thread hopping. Background work goes through runOnIO or runOnStore, which wrap a block in an
 * Observable subscribed on the scheduler chosen by subscribeOnIO or subscribeOnStore.
 * runOnUiThread brings results back to the main thread. decryptAsync chains these: it decrypts off
 * the main thread, then delivers the result on the UI thread. The receiver-style extensions at the
 * end only forward to the plain functions, and JvmName keeps their JVM signatures apart.
 */
@file:JvmName("StaticMethodKt")

package com.velmenia.live.core.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Looper
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import app.live.AesUtils
import app.live.ApiManager
import app.live.AppConfig
import app.live.Base64Utils
import app.live.AppContextProvider
import io.reactivex.disposables.Disposable
import app.live.ImageUtils
import com.google.gson.JsonElement
import app.live.LiveApi
import app.live.NetworkUtils
import io.reactivex.Observable
import app.live.RsaUtils
import app.live.Spanny
import app.live.ToastUtil
import app.live.subscribeOnIO
import app.live.subscribeOnStore
import com.velmenia.live.data.been.UserBean
import org.greenrobot.eventbus.EventBus
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

fun getAppContext(): Context {
    return AppContextProvider.getContext()
}

/**
 * The !! throws NullPointerException when AppConfig holds no user bean, so call this only after a
 * user has been set.
 */
fun getUser(): UserBean = AppConfig.getInstance().userBean!!



/**
 * get res color
 */
fun getResColor(id: Int): Int {
    return ContextCompat.getColor(getAppContext(), id)
}

/**
 * get res string
 */
fun getResString(id: Int): String {
    return getAppContext().getString(id)
}

/**
 * Two-layer decryption. rsaSignature is Base64-decoded and RSA-decrypted with the embedded public
 * key. Those bytes, read as UTF-8, become the AES key that decrypts aseSignature. Any exception in
 * either layer is printed and turned into null, so callers must handle a null result.
 */
fun decryptSignature(aseSignature: String, rsaSignature: String): String? {
    return try {
        val encryptedKeyBytes = Base64Utils.decode(rsaSignature)
        val publicKeyBytes = Base64Utils.decode(
            "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAJldWo2tRIj5uXLoG1zy/xDGBx0CCd3Ui9VZuRe0C5/J62b4SvP48AEm3gZI3rSMYaSWrccMEVz+WDn0j0BE6ykCAwEAAQ=="
        )
        val decryptedKey = RsaUtils.decryptBytes(encryptedKeyBytes, publicKeyBytes)
        AesUtils.decrypt(aseSignature, String(decryptedKey, Charsets.UTF_8))
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Reads the application context's display metrics afresh on every call, so the value follows
 * configuration changes such as rotation.
 */
fun getScreenWidth(): Int {
    val resources = getAppContext().resources
    val dm = resources.displayMetrics
    return dm.widthPixels
}

fun getScreenHeight(): Int {
    val resources = getAppContext().resources
    val dm = resources.displayMetrics
    return dm.heightPixels
}

fun dimenToPx(id: Int): Int {
    return ImageUtils.dimenToPx(id)
}

fun dimenToPx(id: Int, customViewContext: Context): Int {
    return ImageUtils.dimenToPx(id, customViewContext)
}

fun parseColor(color: String): Int {
    return ImageUtils.parseColorCached(color)
}


/**
 * Only String, Int, Boolean, Long and Float are stored. Any other type throws
 * IllegalArgumentException before anything is written. apply() updates memory at once and writes
 * to disk asynchronously.
 */
fun savePreference(key: String, value: Any, folder: String = "unico") {
    val preferences = getAppContext().getSharedPreferences(folder, Context.MODE_PRIVATE)
    val editor = preferences.edit()
    when (value) {
        is String -> editor.putString(key, value)
        is Int -> editor.putInt(key, value)
        is Boolean -> editor.putBoolean(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        else -> throw IllegalArgumentException("not support value $value")
    }
    editor.apply()
}

/**
 * Returns null when the key is absent. folder must match the one used when saving, or the value is
 * not found.
 */
fun getPreferenceString(key: String, folder: String = "unico"): String? {
    val preferences = getAppContext().getSharedPreferences(folder, Context.MODE_PRIVATE)
    return preferences.getString(key, null)
}

fun getPreferenceInt(key: String, defaultValue: Int = 0, folder: String = "unico"): Int {
    val preferences = getAppContext().getSharedPreferences(folder, Context.MODE_PRIVATE)
    return preferences.getInt(key, defaultValue)
}

fun getPreferenceFloat(key: String, defaultValue: Float = 0.0f, folder: String = "unico"): Float {
    val preferences = getAppContext().getSharedPreferences(folder, Context.MODE_PRIVATE)
    return preferences.getFloat(key, defaultValue)
}

/**
 * Unlike the other getters, both defaultValue and folder must be passed explicitly.
 */
fun getPreferenceBoolean(key: String, defaultValue: Boolean, folder: String): Boolean {
    val preferences = getAppContext().getSharedPreferences(folder, Context.MODE_PRIVATE)
    return preferences.getBoolean(key, defaultValue)
}


/**
 * A null source yields an empty string without calling Gson at all.
 */
fun toJson2(src: Any?): String {
    return if (src == null) {
        ""
    } else Injection.gson.toJson(src)
}

/**
 * Parse failures are printed and returned as null. A null result can therefore mean malformed JSON
 * as well as JSON that decodes to nothing.
 */
fun <T> fromJson2(json: String, classOfT: Class<T>): T? {
    return try {
        Injection.gson.fromJson(json, classOfT)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Same null-on-failure rule as fromJson2. Passing a Type keeps generic arguments, such as a list's
 * element type, that a plain Class would lose.
 */
fun <T> fromJsonType(json: String, typeOfT: Type): T? {
    return try {
        Injection.gson.fromJson<T>(json, typeOfT)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun <T> fromJsonElement(jsonElement: JsonElement, typeOfT: Type): T? {
    return try {
        Injection.gson.fromJson<T>(jsonElement, typeOfT)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/**
 * Returns without ever invoking callback when either input is null.
 */
fun decryptAsync(
    aseSignature: String?,
    rsaSignature: String?,
    callback: (String?) -> Unit
) {
    if (aseSignature == null || rsaSignature == null) {
        return
    }

    // The Disposable from runOnIO is not kept, so this decryption cannot be cancelled once
    // started. The callback receives null if decryption failed.
    runOnIO {
        val result = decryptSignature(aseSignature, rsaSignature)
        runOnUiThread {
            callback.invoke(result)
        }
    }
}

/**
 * The block's return value is discarded. The returned Disposable lets a caller cancel the work
 * before it runs.
 */
fun runOnIO(block: () -> Unit): Disposable {
    return Observable.fromCallable {
        block.invoke()
    }.subscribeOnIO().subscribe()
}

fun postEvent(event: Any) {
    logMessage("postEvent $event")
    EventBus.getDefault().post(event)
}

/**
 * The timer fires once after delay milliseconds, for example 500 for half a second. The event is
 * then posted from the timer's scheduler thread, not the caller's.
 */
fun postDelayEvent(event: Any, delay: Long) {
    logMessage("postDelayEvent $delay $event")
    Observable
        .timer(delay, TimeUnit.MILLISECONDS)
        .doOnNext {
            postEvent(event)
        }
        .subscribe()
}

/**
 * EventBus keeps the latest sticky event of each type and hands it to subscribers that register
 * later.
 */
fun postStickyEvent(event: Any) {
    logMessage("postStickyEvent $event")
    EventBus.getDefault().postSticky(event)
}

fun runOnStore(block: () -> Unit): Disposable {
    return Observable.fromCallable {
        block.invoke()
    }.subscribeOnStore().subscribe()
}

/**
 * Runs inline on the main looper, so ordering with the surrounding code is kept. From any other
 * thread the block is queued on the main handler and runs later.
 */
fun runOnUiThread(block: () -> Unit) {
    if (isMainThread) {
        block()
    } else {
        Injection.mainHandler.post(block)
    }
}

fun showToast(resId: Int) {
    ToastUtil.show(resId)
}

/**
 * The color must be exactly seven characters starting with '#', as in "#FF8800". "#F80" or
 * "FF8800" fall back to white. If parseColor still throws on a well-shaped value, the text is
 * appended in white. Null content gives an empty Spanny.
 */
fun createColoredText(content: String?, color: String? = "#FFFFFF"): Spanny {

    if (content == null) {
        return Spanny()
    }

    var validColor = color ?: "#FFFFFF"
    if (validColor.length != 7 || !validColor.startsWith("#")) {
        validColor = "#FFFFFF"
    }
    return try {
        Spanny().apply {
            append(content, ForegroundColorSpan(parseColor(validColor)))
        }
    } catch (e: Exception) {
        Spanny().apply {
            append(content, ForegroundColorSpan(parseColor("#FFFFFF")))
        }
    }
}

val isWifi: Boolean
    get() = NetworkUtils.isWifiConnected(getAppContext())

/**
 * Bounds are the drawable's minimum size times scale, truncated. A 24 by 24 drawable at scale 1.5
 * gets bounds of 36 by 36. A null drawable passes through unchanged.
 */
fun getScaledDrawable(resId: Int, scale: Float = 1.0f): Drawable? {
    val drawable = ContextCompat.getDrawable(getAppContext(), resId)
    return drawable?.apply {
        setBounds(
            0,
            0,
            (minimumWidth * scale).toInt(),
            (minimumHeight * scale).toInt()
        )
    }
}

fun getApiService(): LiveApi {
    return ApiManager.getInstance().apiService
}

fun apiService(): LiveApi = getApiService()

/**
 * Compares the calling thread's looper with the main one. A thread without a looper gets null and
 * counts as not main.
 */
val isMainThread: Boolean
    get() = Looper.myLooper() == Looper.getMainLooper()

/**
 * The two dots are added after maxLength characters, so the result can be maxLength + 2 long:
 * "abcdef" with 4 gives "abcd..". maxLength must not be negative, or substring throws.
 */
fun truncate(text: String?, maxLength: Int): String {
    if (text == null) {
        return ""
    }
    if (text.length <= maxLength) {
        return text
    }
    return "${text.substring(0, maxLength)}.."
}


fun logMessage(message: String, tag: String = "debug_Test") {
    // Logging is currently a no-op.
}

/**
 * Shows a toast in every build, unlike toastDebug, which checks BuildFlags.DEBUG first.
 */
fun logDebug(message: String) {
    ToastUtil.show(message)
}

/**
 * Converts a size in dp to whole pixels on this device's screen.
 */
fun dp2px(dp: Int): Int = (dp * getAppContext().resources.displayMetrics.density + 0.5f).toInt()

/**
 * dp2px adds 0.5 before truncating, which rounds to the nearest pixel. For example, 10 dp at
 * density 2.75 is 27.5, plus 0.5 gives 28 px.
 */
@JvmName("intDp2px")
fun Int.dp2px(): Int = dp2px(this)

@JvmName("toJson2Ext")
fun Any?.toJson2(): String = toJson2(this)

@JvmName("fromJson2Ext")
fun <T> String.fromJson2(classOfT: Class<T>): T? = fromJson2(this, classOfT)

inline fun <reified T> String.fromJson2(): T? = fromJson2(this, T::class.java)

@JvmName("fromJsonTypeExt")
fun <T> String.fromJsonType(typeOfT: Type): T? = fromJsonType(this, typeOfT)

// Receiver forms of the helpers above, the way many callers write them.

@JvmName("intShowToast")
fun Int.showToast() = showToast(this)

@JvmName("stringShowToast")
fun String.showToast() = showToastMessage(this)

@JvmName("anyPostEvent")
fun Any.postEvent() = postEvent(this)

fun showToastMessage(message: String) {
    ToastUtil.show(message)
}

/**
 * A toast meant for developers: shown only in debug builds.
 */
fun toastDebug(message: String) {
    if (app.live.BuildFlags.DEBUG) {
        ToastUtil.show(message)
    }
}

@JvmName("stringLogDebug")
fun String.logDebug() = logDebug(this)

@JvmName("stringTruncate")
fun String?.truncate(maxLength: Int): String = truncate(this, maxLength)

@JvmName("stringParseColor")
fun String.parseColor(): Int = parseColor(this)

/** True when the app's language is written right to left. */
fun isRtl(): Boolean = androidx.core.text.TextUtilsCompat.getLayoutDirectionFromLocale(java.util.Locale.getDefault()) == android.view.View.LAYOUT_DIRECTION_RTL
