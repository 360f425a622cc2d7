/*
 * Spins a highlight around a ring of eight layouts using handler messages: a fast phase every 50
 * ms, then a slow phase whose delay grows until the highlight rests on the chosen index, after
 * which it posts DrawFinishedEvent. startAt sets the target and reset clears tick and target. The
 * message chain stops quietly once the context has been collected.
 */
package app.live

import android.content.Context
import android.os.Handler
import android.os.Message
import androidx.constraintlayout.widget.ConstraintLayout
import com.velmenia.live.R
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

class RotateHandler(context: Context, var mLayoutList: List<ConstraintLayout>) :
    Handler() {
    /**
     * Held weakly so pending messages do not keep the context alive; once it is gone,
     * handleMessage does nothing, which also ends the chain.
     */
    private val contextRef = WeakReference(context)
    /**
     * The target layout index; -1 means no target, so the fast phase keeps spinning.
     */
    var selectedIndex = -1
    /**
     * The step counter; tick % 8 picks the highlighted layout, so mLayoutList needs at least eight
     * entries.
     */
    var tick = 0
    /**
     * Multiplier for the slow phase, whose delay is 80 ms times this value.
     */
    var delay = 1

    override fun handleMessage(msg: Message) {
        if (contextRef.get() != null) {
            when (msg.what) {
                MSG_ROTATE -> {
                    // The next step is queued before drawing, so the spin goes on until its
                    // message is removed.
                    sendMessageDelayed(this.obtainMessage(MSG_ROTATE), 50)
                    updateBackgrounds()
                    tick++
                    if (tick > 16 && selectedIndex > -1) {
                        this.removeMessages(MSG_ROTATE)
                        this.sendMessage(obtainMessage(MSG_SLOW_ROTATE))
                    }
                }

                MSG_SLOW_ROTATE -> {
                    // The previous step lit tick - 1, so this matches when the highlight sits on
                    // selectedIndex. For example, target 3 stops when tick % 8 is 4. delay > 4
                    // forces at least four slow steps first.
                    if (tick % 8 == (selectedIndex + 1) % 8 && delay > 4) {
                        this.removeMessages(MSG_SLOW_ROTATE)
                        EventBus.getDefault().post(DrawFinishedEvent())
                        selectedIndex = -1
                        return
                    }
                    delay++
                    this.sendMessageDelayed(this.obtainMessage(MSG_SLOW_ROTATE), (80 * delay).toLong())
                    updateBackgrounds()
                    tick++
                }

                // Cancels both phases without posting DrawFinishedEvent.
                MSG_STOP -> {
                    this.removeMessages(MSG_ROTATE)
                    this.removeMessages(MSG_SLOW_ROTATE)
                }
            }
        }
    }

    fun reset() {
        tick = 0
        selectedIndex = -1
    }

    fun startAt(specifiedIndex: Int) {
        // Restarts the slow-phase delay; the fast phase picks up the new target at its next check.
        delay = 1
        selectedIndex = specifiedIndex
    }

    private fun updateBackgrounds() {
        // Gives the tick % 8 layout the selected drawable and all seven others the unselected one.
        val backView = mLayoutList[tick % 8]
        for (i in 0..7) {
            if (i == tick % 8) {
                backView.background = contextRef.get()?.resources!!.getDrawable(
                    R.mipmap.zhuanpan_gift_selected,
                    null
                )
            } else {
                mLayoutList[i].background =
                    contextRef.get()?.resources!!.getDrawable(
                        R.mipmap.zhuanpan_gift_unselect,
                        null
                    )
            }
        }
    }

    companion object {
        private var MSG_ROTATE = 1
        private var MSG_SLOW_ROTATE = 2
        private var MSG_STOP = 3
        /**
         * Only the fast-phase code is exposed; the other message codes stay private.
         */
        val rotateMessage: Int
            get() = MSG_ROTATE
    }
}
