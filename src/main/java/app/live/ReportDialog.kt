/*
 * Action dialog listing share plus either delete or report, built at runtime from two flags
 * carried in its arguments. newInstance stores the flags in a Bundle. initView reads them back and
 * adds a centered 40dp text row for each item, followed by an inset 1dp divider. A tap passes the
 * item's type code to the registered listener, then dismisses. Cancel only dismisses.
 */
package app.live

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.velmenia.live.R
import kotlinx.android.synthetic.main.dialog_report_anchore.*
import com.velmenia.live.core.utils.dp2px

class ReportDialog : BaseDialogFragment() {

    private var listener: ItemSelectListener? = null

    fun setItemSelectListener(listener: ItemSelectListener?) {
        this.listener = listener
    }

    override fun initView() {
        tv_cancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
        context?.let {
            // Missing arguments fall back to false, which yields share and report. If context is
            // null, no rows are built.
            val isMineDynamic: Boolean = arguments?.getBoolean("IsMineDynamic") ?: false
            val isSuperMember: Boolean = arguments?.getBoolean("IsSuperMember") ?: false

            buildItems(isMineDynamic, isSuperMember).forEach { item ->
                val textView = TextView(it).apply {
                    text = item.text
                    gravity = Gravity.CENTER
                    setTextColor(Color.BLACK)
                    layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, dp2px(40)
                    )
                }

                ll_report_container
                        .addView(textView)

                // With no listener set, the dialog still dismisses and the selection goes nowhere.
                textView.setOnClickListener {
                    listener?.onItemSelected(item.type)
                    this.dismiss()
                }

                // A divider follows every row, including the last.
                ll_report_container
                        .addView(
                                View(it).apply {
                                    layoutParams = LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            dp2px(1)
                                    ).apply {
                                        marginStart = dp2px(16)
                                        marginEnd = dp2px(16)
                                    }
                                    setBackgroundColor(it.resources.getColor(R.color.divider))
                                }
                        )
            }
        }
    }

    /**
     * Share (type 1) always comes first. The second item is delete (3) when isMineDynamic or
     * isSuperMember is true, otherwise report (2).
     */
    fun buildItems(isMineDynamic: Boolean, isSuperMember: Boolean): List<OperateItem> {
        val items = mutableListOf<OperateItem>()
        items.add(OperateItem(getString(R.string.share), 1))
        if (isMineDynamic) {
            items.add(OperateItem(getString(R.string.delete), 3))
        } else if (isSuperMember) {
            items.add(OperateItem(getString(R.string.delete), 3))
        } else {
            items.add(OperateItem(getString(R.string.report), 2))
        }
        return items
    }

    override fun getLayoutId(): Int = R.layout.dialog_report_anchore

    override fun onDestroyView() {
        super.onDestroyView()
    }

    data class OperateItem(
            val text: String,
            val type: Int
    )

    interface ItemSelectListener {

        fun onItemSelected(type: Int)
    }

    companion object {

        /**
         * These argument keys must match the ones initView reads.
         */
        fun newInstance(isMineDynamic: Boolean, isSuperMember: Boolean): ReportDialog {
            val args = Bundle()
            args.putBoolean("IsMineDynamic", isMineDynamic)
            args.putBoolean("IsSuperMember", isSuperMember)
            val dialog = ReportDialog()
            dialog.arguments = args
            return dialog
        }
    }
}
