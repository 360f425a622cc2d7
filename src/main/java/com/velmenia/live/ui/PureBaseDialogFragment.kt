/*
 * Gives subclasses a base dialog fragment that blanks out the layout and init hooks of
 * BaseDialogFragment and builds its own Dialog. onCreateDialog picks a theme from useDimStyle and
 * makes the dialog close on an outside touch. It then hands the window to applyWindowStyle, which
 * makes it a full-width, content-height panel anchored to the bottom with the BaseDialog
 * animation. show(FragmentManager?) checks that the manager exists and has not saved its state
 * before showing.
 */
package com.velmenia.live.ui

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.live.BaseDialogFragment
import androidx.fragment.app.FragmentManager
import app.live.DebugLogger
import com.velmenia.live.R
import java.util.HashMap

open class PureBaseDialogFragment : BaseDialogFragment() {

    final override fun getLayoutId(): Int {
        return 0
    }

    final override fun initView() {
    }

    final override fun initData() {
    }

    // ====================================
    // View缓存
    // ====================================

    private var viewCache: HashMap<Int, View>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * While viewCache is null, the safe call makes this a no-op; it runs on every onDestroyView.
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }

    // ====================================
    // UI
    // ====================================

    open fun useDimStyle(): Boolean {
        return false
    }

    /**
     * Clearing the decor view padding lets the MATCH_PARENT width reach the window edges;
     * subclasses can override this for other placements.
     */
    open fun applyWindowStyle(win: Window) {
        win.setWindowAnimations(R.style.BaseDialog_AnimationStyle)
        val decorView = win.decorView
        decorView.setPadding(0, 0, 0, 0)
        val params = win.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        win.attributes = params
        win.setGravity(Gravity.BOTTOM)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireActivity()
        // useDimStyle true selects dialog2; the default false selects dialog_dim_false.
        val style = if (useDimStyle()) R.style.dialog2 else R.style.dialog_dim_false
        val dialog = Dialog(context, style)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.let { applyWindowStyle(it) }
        return dialog
    }

    fun show(fragmentManager: FragmentManager?) {
        if (fragmentManager == null) {
            logger.info("fragmentManager is detach after parent destroy")
            return
        }
        // DialogFragment.show commits a transaction, which throws IllegalStateException after
        // state is saved, so the call is logged and dropped instead.
        if (fragmentManager.isStateSaved) {
            logger.info("dialog fragment show when fragmentManager isStateSaved")
            return
        }
        // The tag is the class simple name, so every instance of one subclass shares the same tag.
        show(fragmentManager, javaClass.simpleName)
    }

    // ====================================
    // Log, Debug前缀
    // ====================================

    private val logger by lazy {
        DebugLogger(javaClass.simpleName)
    }
}
