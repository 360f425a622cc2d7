/*
 * Holds app-wide shared values in one singleton object, so callers reuse a single instance instead
 * of building their own. Nearly every member is a lazy delegate, built on its first read and then
 * kept. scheduler is the exception: it is created when the object itself initializes, which also
 * forces storeExecutor to be created then, so work given to scheduler runs one task at a time on
 * that executor's thread. storeScheduler is a getter that returns the Android main-thread
 * scheduler on each read. Each screen fraction calls getScreenWidth or getScreenHeight once and
 * divides as integers, so a width of 1080 gives 540, 360, 270 and 135. globalCalendar and
 * simpleDateFormat are each one mutable instance shared by all callers, so a setting made by one
 * caller stays for the next.
 */
package com.velmenia.live.core.utils

import android.animation.ArgbEvaluator
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Handler
import android.os.Looper
import android.view.animation.AccelerateDecelerateInterpolator
import com.airbnb.lottie.LottieListener
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.gson.Gson
import com.google.gson.JsonParser
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Injection 工具类
 *
 * 全局共享的懒加载对象：屏幕尺寸、线程、图片变换、JSON 工具等
 */
object Injection {

    /**
     * 默认图片前缀
     */
    val pictureDomain: String by lazy { "http://cdn.example/" }

    /**
     * 屏幕宽度
     */
    val screenWidth: Int by lazy { getScreenWidth() }

    /**
     * 屏幕高度
     */
    val screenHeight: Int by lazy { getScreenHeight() }

    /**
     * 屏幕宽度的一半
     */
    val screenWidthDivide2: Int by lazy { getScreenWidth() / 2 }

    /**
     * 屏幕高度的八分之一
     */
    val screenHeightDivide8: Int by lazy { getScreenHeight() / 8 }

    /**
     * 屏幕宽度的三分之一
     */
    val screenWidthDivide3: Int by lazy { getScreenWidth() / 3 }

    /**
     * 屏幕宽度的四分之一
     */
    val screenWidthDivide4: Int by lazy { getScreenWidth() / 4 }

    /**
     * 屏幕宽度的八分之一
     */
    val screenWidthDivide8: Int by lazy { getScreenWidth() / 8 }

    /**
     * 全局使用的日期工具类
     */
    val globalCalendar: Calendar by lazy { Calendar.getInstance() }

    /**
     * 主线程的Handler
     */
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * 时间格式化类
     */
    val simpleDateFormat: SimpleDateFormat by lazy { SimpleDateFormat() }

    /**
     * 单线程化线程池
     */
    val storeExecutor: ExecutorService by lazy { Executors.newSingleThreadExecutor()!! }

    /**
     * 基于storeExecutor的线程调度器
     */
    val scheduler: Scheduler = Schedulers.from(storeExecutor)

    /**
     * The list view models' store: their state and LiveData change on it, so it is the main thread.
     */
    val storeScheduler: Scheduler get() = io.reactivex.android.schedulers.AndroidSchedulers.mainThread()

    /**
     * 先加速后减速的插值器
     */
    val accelerateDecelerateInterpolator: AccelerateDecelerateInterpolator by lazy { AccelerateDecelerateInterpolator() }

    /**
     * 一种Color的Evaluator
     */
    val argbEvaluator: ArgbEvaluator by lazy { ArgbEvaluator() }

    /**
     * 圆角半径为5dp，全角
     */
    val rounded5: RoundedCornersTransformation by lazy { RoundedCornersTransformation(5.dp2px(), 0) }

    /**
     * 圆角半径为5dp，左边是圆角
     */
    val rounded5Left: RoundedCornersTransformation by lazy {
        // Only the top-left and bottom-left corners are rounded, so the right edge stays square. A
        // margin of 0 puts the rounding on the bitmap's own edge. Because the value is lazy,
        // dp2px converts the radius to pixels once, on first access.
        RoundedCornersTransformation(5.dp2px(), 0, RoundedCornersTransformation.CornerType.LEFT)
    }

    /**
     * 圆角半径为5dp，右边是圆角
     */
    val rounded5Right: RoundedCornersTransformation by lazy {
        // Mirrors rounded5Left with CornerType.RIGHT, so only the top-right and bottom-right
        // corners take the 5dp radius and the left edge stays square.
        RoundedCornersTransformation(5.dp2px(), 0, RoundedCornersTransformation.CornerType.RIGHT)
    }

    /**
     * 圆角半径为6dp，全角
     */
    val rounded6: RoundedCornersTransformation by lazy { RoundedCornersTransformation(6.dp2px(), 0) }

    /**
     * 圆角半径为8dp，全角
     */
    val rounded8: RoundedCornersTransformation by lazy { RoundedCornersTransformation(8.dp2px(), 0) }

    /**
     * 圆角半径为10dp，全角
     */
    val rounded10: RoundedCornersTransformation by lazy { RoundedCornersTransformation(10.dp2px(), 0) }

    /**
     * 圆角半径为15dp，全角
     */
    val rounded15: RoundedCornersTransformation by lazy { RoundedCornersTransformation(15.dp2px(), 0) }

    /**
     * 圆形裁剪
     */
    val circleCrop: CircleCrop by lazy { CircleCrop() }

    /**
     * 居中剪裁
     */
    val centerCrop: CenterCrop by lazy { CenterCrop() }

    /**
     * 模糊效果，半径20，采样3
     */
    val blur6: BlurTransformation by lazy { BlurTransformation(20, 3) }

    /**
     * 加载失败时仅打印日志
     */
    val silentlyLottieFailureListener: LottieListener<Throwable> by lazy { SilentLottieFailureLogger }

    /**
     * Gson单例
     */
    val gson: Gson by lazy { Gson() }

    /**
     * JSONParser单例
     */
    val jsonParser: JsonParser by lazy { JsonParser() }

    /**
     * 灰度变换
     */
    val colorMatrixColorFilterGray: ColorMatrixColorFilter by lazy {
        // Each of the red, green and blue rows computes 0.33R + 0.59G + 0.11B with no offset, so
        // all three channels get the same weighted value and the pixel turns gray, while the
        // fourth row passes alpha through unchanged. For pure red (255, 0, 0), every channel
        // becomes 0.33 × 255 ≈ 84. For white the weights sum to 1.03, which gives about 263, and
        // the color matrix clamps that to 255.
        ColorMatrixColorFilter(
                ColorMatrix(
                        floatArrayOf(
                                0.33f, 0.59f, 0.11f, 0f, 0f,
                                0.33f, 0.59f, 0.11f, 0f, 0f,
                                0.33f, 0.59f, 0.11f, 0f, 0f,
                                0f, 0f, 0f, 1f, 0f
                        )
                )
        )
    }
}
