/*
 * Shows the live-room treasure box panel: onViewCreated wires the close and get-treasure buttons,
 * starts two Rx intervals and loads server data once right away. loadTreasureInfo fetches
 * TreasureLuckBoxInfo, draws the current and next-round counts as rows of digit images through
 * renderDigits, and stores boxEndTime. The one-second tick turns boxEndTime into the
 * remaining-time text, while the 30-second tick refetches. boxEndTime is the state shared by the
 * network callback and the countdown, and both read or write it on the main thread. onDestroyView
 * disposes both intervals.
 */
package com.velmenia.live.business.live.tasktreasure

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.live.ApiResultDataMapper
import app.live.LiveToOpenBackpackEvent
import app.live.SimpleSubscriber
import app.live.TimeFormatter
import app.live.attachLifecycle
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.R
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.TreasureLuckBoxInfo
import com.velmenia.live.ui.PureBaseDialogFragment
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import com.velmenia.live.core.utils.dp2px

class LiveTreasureBoxDialogFragment : PureBaseDialogFragment() {

    companion object {
        fun newInstance(roomOwnerId: Int): LiveTreasureBoxDialogFragment {
            val fragment = LiveTreasureBoxDialogFragment()
            val args = Bundle()
            args.putInt("extra_room_owner_id", roomOwnerId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * getInt returns 0 if the key is absent. The !! only throws when the fragment has no arguments
     * Bundle at all, which newInstance always supplies.
     */
    private val roomOwnerId: Int by lazy { arguments?.getInt("extra_room_owner_id")!! }
    /**
     * Compared with the signed-in user's id; the room owner gets no get-treasure button.
     */
    private val isBroadcaster: Boolean by lazy { roomOwnerId == getUser().id }


    private var boxEndTime: Long = 0
    private var countdownDisposable: Disposable? = null
    private var refreshDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_treasure_box_dialog, container, false)
    }

    override fun useDimStyle(): Boolean = true

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener(null)
        requireView().findViewById<Button>(R.id.btn_get_treasure).setOnClickListener(null)
        // Disposing here stops both intervals, whose callbacks call requireView() and would
        // otherwise keep firing after the view is destroyed.
        countdownDisposable?.dispose()
        refreshDisposable?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btn_get_treasure).visibility = if (isBroadcaster) View.GONE else View.VISIBLE
        view.findViewById<ImageView>(R.id.iv_close).setThrottleClickListener {
            dismissAllowingStateLoss()
        }

        view.findViewById<Button>(R.id.btn_get_treasure).setThrottleClickListener {
            // Asks for the backpack to be opened, passing 0, then closes this panel.
            postEvent(LiveToOpenBackpackEvent(0))
            dismissAllowingStateLoss()
        }

        startTimers()
        loadTreasureInfo()
    }

    private fun startTimers() {
        // 启动每 30 秒刷新数据的定时器
        refreshDisposable?.dispose()
        refreshDisposable = Observable.interval(30, TimeUnit.SECONDS)
                .subscribeOnIO()
                .observeOnMain()
                .doOnNext { loadTreasureInfo() }
                .subscribe()

        // 启动本地倒计时定时器（每秒更新）
        countdownDisposable?.dispose()
        countdownDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOnIO()
                .observeOnMain()
                .doOnNext {
                    // Until the first response arrives, boxEndTime is still 0, so the value passed
                    // is minus the current epoch time. After that it is the milliseconds left, and
                    // it turns negative once the end time passes.
                    requireView().findViewById<TextView>(R.id.tv_timer).text = TimeFormatter.formatDuration(boxEndTime - System.currentTimeMillis())
                }
                .subscribe()
    }

    private fun loadTreasureInfo() {
        val observable = apiService().getLuckBoxInfo()
                .map(ApiResultDataMapper<TreasureLuckBoxInfo>())
                .subscribeOnIO()
                .observeOnMain()
        val subscriber = object : SimpleSubscriber<TreasureLuckBoxInfo>() {
            override fun onNext(data: TreasureLuckBoxInfo) {
                // 当前宝箱数量
                renderDigits(data.current, requireView().findViewById<LinearLayout>(R.id.ll_current_count))
                // 更新此刻时间戳为服务器返回的 boxEndTime
                boxEndTime = data.boxEndTime
                // 立即刷新倒计时显示
                requireView().findViewById<TextView>(R.id.tv_timer).text = TimeFormatter.formatDuration(boxEndTime - System.currentTimeMillis())
                // 下一轮宝箱数量
                renderDigits(data.nextGiftPool, requireView().findViewById<LinearLayout>(R.id.ll_next_treasure_count))
            }
        }
        subscriber.attachLifecycle(this)
        observable.subscribe(subscriber)
    }

    private fun renderDigits(count: Int, container: ViewGroup) {
        // Clearing first makes each refresh replace the row instead of appending to it.
        container.removeAllViews()
        // A count of 105 yields the chars '1','0','5'; each is parsed back to an Int to pick its
        // image.
        val digits = count.toString().toCharArray()
        // 支持RTL布局
        val isRtl = context?.resources?.configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL

        // 设置LayoutParams
        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // One LayoutParams object is shared by every digit view, giving each a 3 dp start margin.
        params.marginStart = dp2px(3) // 添加水平间距

        for (digit in digits) {
            // In RTL each digit is inserted at index 0, so 105 becomes children 5,0,1. A
            // horizontal LinearLayout mirrored for RTL places the first child rightmost, so the
            // row still reads 105 from left to right.
            if (isRtl) {
                container.addView(createDigitView(Integer.parseInt("$digit")), 0, params)
            } else {
                container.addView(createDigitView(Integer.parseInt("$digit")), params)
            }
        }

        val diamondParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        diamondParams.marginStart = dp2px(6)
    }

    private fun createDigitView(digit: Int): ImageView {
        val imageView = ImageView(context)
        imageView.setImageResource(getDigitResId(digit))
        return imageView
    }

    private fun getDigitResId(digit: Int): Int {
        // 根据数字返回对应的图标资源ID
        return when (digit) {
            0 -> R.mipmap.number0
            1 -> R.mipmap.number1
            2 -> R.mipmap.number2
            3 -> R.mipmap.number3
            4 -> R.mipmap.number4
            5 -> R.mipmap.number5
            6 -> R.mipmap.number6
            7 -> R.mipmap.number7
            8 -> R.mipmap.number8
            9 -> R.mipmap.number9
            else -> R.mipmap.diamond
        }
    }

    override fun applyWindowStyle(win: Window) {
        super.applyWindowStyle(win)
        with(win) {
            // Zero padding plus MATCH_PARENT width lets the panel span the full screen width,
            // centered at its content height.
            decorView.setPadding(0, 0, 0, 0)
            val lp = attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = lp
            setGravity(Gravity.CENTER)
        }
    }
}
