/*
 * Bottom-anchored report dialog. newInstance stores a member id and a type, which initView reads
 * back. initView shows the title for type 1 and builds one row per configured report reason.
 * Tapping a row posts an EventBus event chosen by type, carrying the reason's value, then
 * dismisses; cancel only dismisses.
 */
package app.live

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.velmenia.live.R
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.data.been.account.ConfigListBean
import org.greenrobot.eventbus.EventBus

class ReportDialogFragment : BaseDialogFragment3() {

    private var memberId: String? = null
    /**
     * Stays -1 until initView reads the arguments; only 0 and 1 make a row post an event.
     */
    private var type = -1

    override fun getLayoutId(): Int = R.layout.dialog_report_anchore

    companion object {

        private var MEMBER_ID_KEY = "member_id"

        fun newInstance(memberId: String, type: Int): ReportDialogFragment {
            return ReportDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(MEMBER_ID_KEY, memberId)
                    putInt("Type", type)
                }
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView() {
        arguments?.let { it ->
            memberId = it.getString(MEMBER_ID_KEY)
            type = it.getInt("Type", -1)
        }
        // Type 1 shows tv_title and v_line; other types keep the layout's visibility.
        if (type == 1) {
            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.v_line).visibility = View.VISIBLE
        }
        // 取消事件
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // Dismisses allowing state loss, so it does not throw if state was already saved.
            dismissAllowingStateLoss()
        }

        // 填充数据
        AppConfig.getInstance().reportTypes?.let {
            // A null reason list or null entries add no rows. Each reason yields a centered row
            // dp2px(40) high, followed by a one-pixel divider inset dp2px(16) on both sides.
            for (data in it) {
                data?.let { bean ->
                    val view2 = TextView(context)
                    view2.layoutParams =
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(40))
                    view2.gravity = Gravity.CENTER
                    view2.setTextColor(Color.BLACK)
                    view2.text = bean.description
                    view2.setOnClickListener(ItemClickListener(bean, this))
                    requireView().findViewById<LinearLayout>(R.id.ll_report_container)
                        .addView(view2)

                    val view3 = TextView(context)
                    // LinearLayout.LayoutParams carry margins, so the start and end insets take
                    // effect in the container.
                    val params =
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            1
                        )
                    params.marginStart = dp2px(16)
                    params.marginEnd = dp2px(16)
                    view3.layoutParams = params
                    context?.let { context ->
                        view3.setBackgroundColor(context.resources.getColor(R.color.divider))
                    }
                    requireView().findViewById<LinearLayout>(R.id.ll_report_container)
                        .addView(view3)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.let { window ->
            window.setWindowAnimations(R.style.BaseDialog_AnimationStyle)
            // 设置窗口全屏
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            // 设置窗口背景透明
            window.setBackgroundDrawable(ColorDrawable(0));
            window.setGravity(Gravity.CENTER)
            //去掉Dialog默认的padding
            window.decorView.setPadding(0, 0, 0, 0);
            // This overrides the setGravity(CENTER) above: lp is read afterwards and its gravity
            // set to BOTTOM. The window therefore sits at the bottom, full width and as tall as
            // its content.
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM
            window.attributes = lp
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Returns null when the fragment has no context; otherwise a Dialog themed with dialog2.
     */
    override fun createDialog(): Dialog? {
        return context?.let {
            Dialog(it, R.style.dialog2)
        }
    }

    /**
     * Reads type and memberId from the fragment at click time, so the values set in initView
     * apply.
     */
    class ItemClickListener(
        private val configListBean: ConfigListBean,
        private val fragment: ReportDialogFragment
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // Type 0 posts a RefreshEvent even with a null memberId. Type 1 posts a
            // ReportMemberEvent only for a non-null id, and other types post nothing. The dialog
            // is dismissed in every case.
            when(fragment.type){
                0->{
                    EventBus.getDefault().post(RefreshEvent("REPORTE_ZHUBO", fragment.memberId, configListBean.value))
                }
                1->{
                    fragment.memberId?.let {
                        EventBus.getDefault().post(ReportMemberEvent(it, configListBean.value))
                    }
                }
            }
            fragment.dismiss()
        }
    }
}
