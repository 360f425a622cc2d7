/*
 * Sets up the dialog window before the parent builds the content view: full width, wrapped height,
 * pinned to the bottom, transparent and fullscreen. It binds ButterKnife views once the view
 * exists and calls a release hook after the view is torn down. Subclasses change behaviour through
 * isCanceledOnTouchOutside and releaseResources.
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
import butterknife.ButterKnife
import com.velmenia.live.R

abstract class BaseDialogFragment : BaseDialogFragment3() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When dialog is null, no window setup happens and only the parent's view is returned.
        dialog?.apply {
            setCanceledOnTouchOutside(isCanceledOnTouchOutside())
            //设置Dialog宽度占满父布局
            window?.let {
                it.setWindowAnimations(R.style.BaseDialog_AnimationStyle)

                // FLAG_FULLSCREEN hides the status bar while this dialog window is shown.
                it.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
                //去掉Activity上面的状态栏个
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                //设置模式
                it.setGravity(Gravity.CENTER)
                // The decor view's padding is cleared so the MATCH_PARENT width reaches the screen
                // edges instead of leaving default insets.
                it.decorView.setPadding(0, 0, 0, 0)
                //窗体宽度设置
                val params = it.attributes
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                //窗体高度设置
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                //从底端展示
                params.gravity = Gravity.BOTTOM
                // Assigning attributes back is what applies the edited params to the window.
                it.attributes = params

            }
        }
        // The window is configured first, so the parent inflates into an already sized window.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /** The subclasses' @BindView fields are bound before initView reads them. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ButterKnife.bind(this, view)
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Defaults to false, so a tap outside does not close the dialog; it is read once in
     * onCreateView.
     */
    open fun isCanceledOnTouchOutside() = false

    override fun createDialog(): Dialog? {
        return context?.let {
            // Returns null while the fragment has no context.
            Dialog(it, R.style.dialog2)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the parent's teardown, so subclass cleanup comes last.
        releaseResources()
    }

    /**
     * 释放资源
     */
    open fun releaseResources() {
    }
}
