/*
 * Forwards IM trans info and view setup to a RoomAnimationManager proxy. playGiftAnimation passes
 * the screen size, container and animation views to the proxy. The show and handle methods send
 * trans info to it, and release both releases and clears it. playLightEffect schedules a few heart
 * animations on a timer tied to the owner's lifecycle.
 */
package app.live

import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import com.velmenia.live.business.live.utils.LiveLightHelper
import com.velmenia.live.core.utils.getScreenHeight
import com.velmenia.live.core.utils.getScreenWidth
import com.velmenia.live.data.been.IMTransInfo
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class ImTransController(private val proxy: RoomAnimationManager) {

    fun onTransInfoReceived(data: IMTransInfo) {
    }

    fun playLightEffect(context: Context?, owner: LifecycleOwner) {
        context ?: return
        // nextInt(4) yields 0 to 3, so 2 to 5 hearts play.
        val lightCount = 2 + LiveLightHelper.random.nextInt(4)
        // The first heart plays after 200 ms, then one every 150 ms until lightCount ticks are
        // done, for example 3 hearts at 200, 350 and 500 ms.
        Observable.interval(
            200L,
            150L,
            TimeUnit.MILLISECONDS
        ).take(lightCount.toLong())
            .subscribeOnIO()
            .observeOnMain()
            .doOnNext {
                proxy.animateHeart(context)
            }.subscribe()
            .attachLifecycle(owner)
    }

    fun release() {
        proxy.release()
        proxy.clear()
    }

    fun showTreasureBox(data: IMTransInfo, isShowInRoom: Boolean) {
        data.boxDto?.let { proxy.showLuckBox(it, isShowInRoom) }
    }

    fun forwardTransInfo(data: IMTransInfo) {
        proxy.showNormalInfo(data)
    }

    fun playGiftAnimation(container: ViewGroup, animGift: LottieAnimationView, animBarrage: RelativeLayout, animWelcome: RelativeLayout) {
        proxy.setScreenSize(getScreenWidth(), getScreenHeight())
        proxy.setContainer(container)
        proxy.bindViews(animGift, animBarrage, animWelcome)
    }

    fun handleTransInfo(data: IMTransInfo) {
        proxy.showVipInfo(data)
    }
}
