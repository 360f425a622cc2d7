/*
 * Drives a nine-cell highlight animation over mLayoutList on the handler's thread. It uses three
 * message codes. Tick messages step the highlight every 50 ms. Once a target is set through
 * selectPosition and the position has passed 19, the handler switches to check messages. These
 * keep stepping with a growing delay until the highlight reaches the target, then mark it and post
 * a ProductIndexEvent. position, selectedPosition, multiple and selected all persist between
 * rounds, so reset and clearSelected must be called to start over.
 */
package app.live

import android.content.Context
import android.os.Handler
import android.os.Message
import androidx.constraintlayout.widget.ConstraintLayout
import com.velmenia.live.R
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

class CrazyCarHandler(
    context: Context,
    private var mLayoutList: Array<ConstraintLayout>
) : Handler() {
    /**
     * Message codes for the three phases; they must stay distinct because handleMessage tells the
     * phases apart only by msg.what.
     */
    companion object Defaults {
        var tickWhat = 1
        var checkWhat = 2
        var stopWhat = 3
    }

    private val contextRef = WeakReference(context)

    /**
     * Step counter that only grows; position % 9 is the cell index, so mLayoutList needs at least
     * nine entries.
     */
    private var position: Int = 0
    /**
     * -1 means no target yet, which keeps the tick phase from switching to the check phase.
     */
    private var selectedPosition: Int = -1

    /**
     * Slow-down factor: each check step waits multiple * 80 ms, and the target can only be
     * accepted once multiple exceeds 3.
     */
    var multiple = 1

    var selected = arrayListOf<Int>()

    override fun handleMessage(msg: Message) {
        val context = contextRef.get() ?: return

        if (msg.what == tickWhat) {

            // Rescheduling comes first so the loop keeps running; removeMessages below cancels it
            // when the phase changes.
            sendMessageDelayed(obtainMessage(tickWhat), 50)

            refreshBackgrounds()

            // Residue 3 jumps by two, so cell 4 is never lit while ticking:
            // 0,1,2,3,5,...,11,12,14,...,19,20, so the check phase starts after two laps at the
            // earliest.
            position = if (position % 9 == 3) {
                position + 2
            } else {
                position + 1
            }

            if (position > 19 && selectedPosition > -1) {
                removeMessages(tickWhat)
                sendMessage(obtainMessage(checkWhat))
            }

        } else if (msg.what == checkWhat) {

            AppLogger.log("CrazyCar position % 9 = ${position % 9} $position, selectedPosition+1 = ${selectedPosition+1}, multiple= $multiple")

            // Matches when the counter sits one past the target, meaning the cell just painted was
            // the target; e.g. target 2 is accepted at position % 9 == 3 once multiple is above 3.
            if (position % 9 == selectedPosition + 1 && multiple > 3) {
                selected.add(selectedPosition)

                // Cell 4 is skipped by the stepping, so it is painted here directly.
                if (selectedPosition == 4) {
                    mLayoutList[4].background = context.resources.getDrawable(R.mipmap.crazy_car_selected_bg, null)
                }

                removeMessages(checkWhat)
                EventBus.getDefault().post(ProductIndexEvent(selectedPosition))

            } else if (position % 9 == 8 && selectedPosition == 8 && multiple > 3) {
                // handle the last multiple

                multiple++

                sendMessageDelayed(obtainMessage(checkWhat), (multiple * 80).toLong())

                // Target 8 can never meet the match above because there is no cell 9, so this
                // branch paints cell 8 itself; removeMessages below then drops the check just
                // queued, which ends the run.
                refreshBackgrounds()

                position++

                selected.add(selectedPosition)

                removeMessages(checkWhat)
                EventBus.getDefault().post(ProductIndexEvent(selectedPosition))

            } else {
                // Each miss slows the next step: multiple 2 waits 160 ms, multiple 3 waits 240 ms.
                multiple++

                sendMessageDelayed(obtainMessage(checkWhat), (multiple * 80).toLong())

                refreshBackgrounds()

                // Cell 4 is skipped as in ticking unless the target is 3, so target 4 is matched
                // at position % 9 == 5.
                position = if (position % 9 == 3 && selectedPosition != 3) {
                    position + 2
                } else {
                    position + 1
                }
            }
        } else if (msg.what == stopWhat) {
            // Stops both phases; position and the selection are left unchanged.
            removeMessages(tickWhat)
            removeMessages(checkWhat)
        }

    }

    /**
     * Cells that are neither the current cell nor in selected get the normal drawable. Otherwise
     * the assignment goes to the run receiver, which is the current cell, so earlier selected
     * cells keep the background they already had.
     */
    fun refreshBackgrounds() {

        val dynamicPosition = position % 9

        AppLogger.log("PlayCrazyCar $dynamicPosition $selected")

        val actualIndex = dynamicPosition

        mLayoutList[actualIndex].run {
            (0..8).forEach {
                if (it != actualIndex && !selected.contains(it)) {
                    mLayoutList[it].background =
                        contextRef.get()?.resources!!.getDrawable(R.mipmap.crazy_car_normal_bg, null)
                } else {
                    background =
                        contextRef.get()?.resources!!.getDrawable(R.mipmap.crazy_car_selected_bg, null)
                }
            }
        }
    }

    fun clearSelected() {
        selected.clear()
    }

    fun reset() {
        position = 0
        selectedPosition = -1
    }

    fun getSelectedPosition() = selectedPosition
    /**
     * Also resets multiple so the check phase starts its slow-down from the beginning.
     */
    fun selectPosition(index: Int) {
        multiple = 1
        selectedPosition = index
    }
}
