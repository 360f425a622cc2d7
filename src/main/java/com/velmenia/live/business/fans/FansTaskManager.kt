/*
 * Tracks the fans-club tasks for the current live room: a once-a-day interaction report, a timed
 * watch report and a repeating check for a lost card. updateRoom clears the old state and stores
 * the new room. When fbStatus is 1, it starts a 360-second timer whose ticks call sendRecord until
 * the server-given watch count is used up. Timers and requests all share one CompositeDisposable,
 * so reset cancels them together. setTimerEnabled needs bindViewModel and setOnTickListener called
 * first, so it can read room info and report.
 */
package com.velmenia.live.business.fans

import app.live.ApiResultTransformer
import app.live.DateFormatUtils
import app.live.AppLogger
import app.live.SimpleSubscriber
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import app.live.DebugLogger
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.getPreferenceString
import com.velmenia.live.core.utils.savePreference
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.LiveListPageBean
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.Date
import java.util.concurrent.TimeUnit

object FansTaskManager {

  private val logger by lazy { DebugLogger(javaClass.simpleName) }

  /**
   * Current room; after reset it is null, and every request method then does nothing.
   */
  private var roomDetail: LiveListPageBean.LiveItemPageBean? = null

  /**
   * Watch reports still allowed; it drops by one after each successful dailyWatch response, e.g. 3
   * gives reports at 6, 12 and 18 minutes and then no more.
   */
  private var dailyWatchCount = 0

  /**
   * clear() disposes everything added so far but leaves the container usable, so timers and
   * requests added after a reset are still tracked.
   */
  private val compositeDisposable by lazy { CompositeDisposable() }

  private fun startTimer() {
    AppLogger.v("开启定时器")
    roomDetail?.fansClubDto?.let {
      // The first tick comes after 360 seconds, not at once, and the timer starts only when the
      // room has a fans club object.
      val observable = Observable.interval(360L, 360L, TimeUnit.SECONDS)
      val disposable = observable.subscribeOnIO()
          .observeOnMain()
          .subscribe {
            sendRecord()
          }
      compositeDisposable.add(disposable)
    }
  }

  fun sendInteraction() {
    logger.info("sendInteraction fbUuid ${roomDetail?.fansClubDto?.fbUuid}")
    roomDetail?.fansClubDto?.fbUuid?.let {
      val today = DateFormatUtils.format2(Date(), "yyyy/MM/dd")
      val tag = getPreferenceString(it, "fans")
      logger.info("sendInteraction fbUuid ${roomDetail?.fansClubDto?.fbUuid} tag[$tag] today[$today]")
      // The stored value is the date of the last successful report, so later calls on the same day
      // send nothing; a failed request stores nothing and a later call tries again.
      if (today != tag) {
        val observable = apiService().doneFansTask("dailyInteraction", it)
            .compose(ApiResultTransformer<ApiResult<*>>())
            .subscribeOnIO()
            .observeOnMain()
        val observer = object : SimpleSubscriber<ApiResult<*>>() {

          override fun onNext(t: ApiResult<*>) {
            savePreference(it, today, "fans")
          }

          override fun onError(e: Throwable) {
            // 忽略错误
          }
        }
        // Adding the observer lets reset cancel the request before its response arrives.
        compositeDisposable.add(observer)
        observable.subscribe(observer)
      }
    }
  }

  fun reset() {
    roomDetail = null
    compositeDisposable.clear()
  }

  private fun sendRecord() {
    logger.info("sendRecord fbUuid ${roomDetail?.fansClubDto?.fbUuid}")
    roomDetail?.fansClubDto?.fbUuid?.let {
      // Once the count reaches zero the timer keeps ticking, but no request is made.
      if (dailyWatchCount > 0) {
        val observable = apiService().doneFansTask("dailyWatch", it)
            .compose(ApiResultTransformer<ApiResult<*>>())
            .subscribeOnIO()
            .observeOnMain()
        val observer = object : SimpleSubscriber<ApiResult<*>>() {

          override fun onNext(t: ApiResult<*>) {
            dailyWatchCount--
          }
        }
        compositeDisposable.add(observer)
        observable.subscribe(observer)
      }
    }
  }

  fun updateRoom(roomDetailBean: LiveListPageBean.LiveItemPageBean) {
    // Resetting first disposes the previous room's timer before a new one can start;
    // dailyWatchCount is only reassigned on the fbStatus 1 branch.
    reset()
    roomDetail = roomDetailBean
    if (roomDetailBean.fansClubDto?.fbStatus == 2) {
      // 状态为2时不启动定时器
    } else if (roomDetailBean.fansClubDto?.fbStatus == 1) {
      dailyWatchCount = roomDetailBean.fansClubDto?.dailyWatchCount ?: 0
      startTimer()
    }
  }

  /**
   * Unlike updateRoom, this swaps the room without clearing timers or pending requests.
   */
  fun setRoom(roomDetailBean: LiveListPageBean.LiveItemPageBean) {
    roomDetail = roomDetailBean
  }

  private var viewModel: LiveRoomViewModel? = null

  private var tickListener: ((Int) -> Unit)? = null

  private var findTimer: Disposable? = null

  fun bindViewModel(viewModel: LiveRoomViewModel?) {
    this.viewModel = viewModel
  }

  fun setOnTickListener(listener: ((Int) -> Unit)?) {
    tickListener = listener
  }

  /**
   * While the member's fans card is lost (fbStatus 2), every 360 seconds the tick listener gets the
   * room number, as long as the room's latest info still shows the card lost.
   */
  fun setTimerEnabled(enabled: Boolean) {
    // The old find timer is disposed even when no room is set or enabled is false, so passing
    // false stops it.
    findTimer?.dispose()
    val roomNo = roomDetail?.roomNo ?: return
    if (!enabled) return
    findTimer = Observable.interval(360L, 360L, TimeUnit.SECONDS)
        .subscribeOnIO()
        .observeOnMain()
        .subscribe {
          // Each tick reads the latest room info from the bound view model for the room number
          // captured when the timer started; without a bound view model nothing is reported.
          if (viewModel?.roomInfo?.value?.get(roomNo)?.liveItem?.fansClubDto?.fbStatus == 2) {
            tickListener?.invoke(roomNo)
          }
        }.also { compositeDisposable.add(it) }
  }

}
