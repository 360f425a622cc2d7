package com.velmenia.live.business.live.game.crazycar

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.GridLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.live.CrazyCarHandler
import app.live.CrazyCarPlayFailedEvent
import app.live.GameViewModel
import app.live.ProductIndexEvent
import app.live.UnitValue
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.data.been.game.CrazyCarBetOnBean
import com.velmenia.live.data.been.game.CrazyCarItemBean
import com.velmenia.live.data.been.game.CrazyCarRequestBodyBean
import com.velmenia.live.data.been.game.WinItemBean
import com.velmenia.live.ui.PureBaseDialogFragment
import live.ApiParams
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The crazy-car game board of a room: the cars the server offers (getCrazyCarItemList), one cell
 * each with its multiple, lucky cars marked. source tells where it was opened from (0 a video
 * room, 1 a multi-audio room). The cars sit in the ring of a 3x3 board around the centre cell
 * (CrazyCarHandler's order); a tap on a car bets BET_AMOUNT on it (playCrazyCar), the light runs
 * to the car the server drew and the centre shows what the bet won.
 */
class GameCrazyCarDialogFragment : PureBaseDialogFragment() {

    companion object {
        /** Diamonds one tap bets on a car. */
        const val BET_AMOUNT = 10

        fun newInstance(roomNo: Int, source: Int): GameCrazyCarDialogFragment {
            return GameCrazyCarDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt("room_no", roomNo)
                    putInt("source", source)
                }
            }
        }
    }

    private val gameViewModel: GameViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(GameViewModel::class.java)
    }

    private var board: GridLayout? = null
    private var handler: CrazyCarHandler? = null
    private var items: List<CrazyCarItemBean> = emptyList()
    private var won: WinItemBean? = null

    override fun applyWindowStyle(win: Window) {
        super.applyWindowStyle(win)
        win.setGravity(Gravity.BOTTOM)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val grid = GridLayout(inflater.context).apply {
            columnCount = 3
            setBackgroundColor(Color.parseColor("#CC1B1036"))
            val pad = 12.dp2px()
            setPadding(pad, pad, pad, pad)
        }
        board = grid
        return grid
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        gameViewModel.crazyCarLiveData.observe(viewLifecycleOwner, Observer { items ->
            bindItems(items.orEmpty())
        })
        gameViewModel.requestCrazyCarList()
    }

    /** Car i of the list stands in cell i of the ring, the centre (4) skipped. */
    private fun cellOf(index: Int) = if (index < 4) index else index + 1

    private fun bindItems(items: List<CrazyCarItemBean>) {
        val grid = board ?: return
        this.items = items
        grid.removeAllViews()
        val size = 96.dp2px()
        val cells = Array(9) { cell ->
            ConstraintLayout(grid.context).apply {
                layoutParams = GridLayout.LayoutParams().apply {
                    width = size
                    height = size
                }
                addView(TextView(context).apply { gravity = Gravity.CENTER; setTextColor(Color.WHITE) })
                grid.addView(this)
            }
        }
        items.take(8).forEachIndexed { index, item ->
            val cell = cells[cellOf(index)]
            (cell.getChildAt(0) as TextView).apply {
                setTextColor(if (item.isLucky == 1) Color.YELLOW else Color.WHITE)
                text = "x${item.multiple}"
            }
            cell.setOnClickListener { bet(item) }
        }
        handler?.sendEmptyMessage(CrazyCarHandler.stopWhat)
        handler = CrazyCarHandler(grid.context, cells)
    }

    private fun bet(item: CrazyCarItemBean) {
        val body = CrazyCarRequestBodyBean().apply {
            itemList = arrayListOf(CrazyCarBetOnBean().apply { itemId = item.itemId; buyAmount = BET_AMOUNT })
        }
        val request = ApiParams.getInstance().requestBase().apply { put("itemList", "${body.itemList}") }
        gameViewModel.playCrazyCar(this, request) { result ->
            val win = result.winItems?.firstOrNull()
            val index = items.indexOfFirst { it.itemId == win?.itemId }
            handler?.takeIf { win != null && index in 0..7 }?.apply {
                won = win
                reset()
                clearSelected()
                sendEmptyMessage(CrazyCarHandler.tickWhat)
                selectPosition(cellOf(index))
            }
            UnitValue
        }
    }

    /** The light stopped on the drawn car: the centre shows what the bet won. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ProductIndexEvent) {
        val win = won ?: return
        won = null
        ((board?.getChildAt(4) as? ViewGroup)?.getChildAt(0) as? TextView)?.text = "+${win.winAmount}"
    }

    /** The bet was refused (too few diamonds): quick payment opens, as in the other game dialogs. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CrazyCarPlayFailedEvent) {
        QuickPaymentDialogFragment.newInstance(requireArguments().getInt("room_no")).show(childFragmentManager)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        handler?.sendEmptyMessage(CrazyCarHandler.stopWhat)
        handler = null
        board = null
        super.onDestroyView()
    }
}
