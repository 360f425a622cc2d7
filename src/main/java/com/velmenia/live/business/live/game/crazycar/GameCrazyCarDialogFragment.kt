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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.live.GameViewModel
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.data.been.game.CrazyCarItemBean
import com.velmenia.live.ui.PureBaseDialogFragment

/**
 * The crazy-car game board of a room: the cars the server offers (getCrazyCarItemList), one cell
 * each with its multiple, lucky cars marked. source tells where it was opened from (0 a video
 * room, 1 a multi-audio room).
 */
class GameCrazyCarDialogFragment : PureBaseDialogFragment() {

    companion object {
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

    private fun bindItems(items: List<CrazyCarItemBean>) {
        val grid = board ?: return
        grid.removeAllViews()
        val size = 96.dp2px()
        items.forEach { item ->
            grid.addView(TextView(grid.context).apply {
                layoutParams = GridLayout.LayoutParams().apply {
                    width = size
                    height = size
                }
                gravity = Gravity.CENTER
                setTextColor(if (item.isLucky == 1) Color.YELLOW else Color.WHITE)
                text = "x${item.multiple}"
            })
        }
    }

    override fun onDestroyView() {
        board = null
        super.onDestroyView()
    }
}
