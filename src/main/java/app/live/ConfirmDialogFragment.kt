/*
 * Full-screen confirm dialog driven by its arguments. newInstance packs the content, optional
 * button texts and a style number into a Bundle. onCreateView makes the window transparent and
 * full-size before the base inflates the layout. initView then applies colors and texts and wires
 * both buttons, each calling the optional ConfirmListener and then dismissing.
 */
package app.live

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.velmenia.live.R

class ConfirmDialogFragment : BaseDialogFragment3() {

    override fun getLayoutId(): Int = R.layout.fragment_delete_comment

    companion object {
        /**
         * Null button texts are not stored, so initView leaves the layout's own texts on those
         * buttons.
         */
        fun newInstance(styleType: Int, content: String, primaryText: String? = null, secondaryText: String? = null): ConfirmDialogFragment {
            return ConfirmDialogFragment().apply {
                arguments = Bundle().apply {
                    primaryText?.let { putString("PositiveText", it) }
                    secondaryText?.let { putString("NegativeText", it) }
                    putString("Content", content)
                    putInt("STYLE_TYPE", styleType)
                }
            }
        }
    }

    /**
     * Set only through setConfirmListener and not kept in the arguments; while it is null, button
     * clicks just dismiss.
     */
    private var listener: ConfirmListener? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window settings are applied before calling the base, and only when a dialog with a
        // window already exists.
        dialog?.window?.let { window ->
            // 设置窗口全屏
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            // 设置窗口背景透明
            window.setBackgroundDrawable(ColorDrawable(0))
            window.setGravity(Gravity.CENTER)
            //去掉Dialog默认的padding
            window.decorView.setPadding(0, 0, 0, 0)
            // Match-parent width and height stretch the transparent window over the whole screen.
            val lp = window.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = lp
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * 设置事件监听器
     */
    fun setConfirmListener(listener: ConfirmListener) {
        this.listener = listener
    }

    override fun initView() {
        arguments?.let {
            // Style numbers 1 to 3 pick the continue and cancel text colors; a missing STYLE_TYPE
            // reads as 0 and, like any other number, keeps the layout's colors.
            when(it.getInt("STYLE_TYPE")) {
                1 -> {
                    requireView().findViewById<TextView>(R.id.tv_continue).setTextColor(Color.parseColor("#32cefe"))
                    requireView().findViewById<TextView>(R.id.tv_cancel).setTextColor(Color.parseColor("#bbbbbb"))
                }
                2 -> {
                    requireView().findViewById<TextView>(R.id.tv_continue).setTextColor(Color.parseColor("#1a1a1a"))
                    requireView().findViewById<TextView>(R.id.tv_cancel).setTextColor(Color.parseColor("#f4333c"))
                }
                3 -> {
                    requireView().findViewById<TextView>(R.id.tv_continue).setTextColor(Color.parseColor("#ff4254"))
                    requireView().findViewById<TextView>(R.id.tv_cancel).setTextColor(Color.parseColor("#bbbbbb"))
                }
            }
            // Content is always written by newInstance; the button texts only override when
            // present.
            requireView().findViewById<TextView>(R.id.tv_content).text = it.getString("Content")
            it.getString("PositiveText")?.let { positive ->
                requireView().findViewById<TextView>(R.id.tv_continue).text = positive
            }
            it.getString("NegativeText")?.let { nagative ->
                requireView().findViewById<TextView>(R.id.tv_cancel).text = nagative
            }
        }
        // 确定事件
        requireView().findViewById<TextView>(R.id.tv_continue).setOnClickListener {
            // The listener runs before dismiss, so it acts while the dialog is still showing.
            listener?.onConfirm()
            dismiss()
        }

        // 取消事件
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            listener?.cancel()
            dismiss()
        }
    }

    /**
     * 事件监听器
     */
    interface ConfirmListener {
        fun onConfirm()

        fun cancel()
    }

}
