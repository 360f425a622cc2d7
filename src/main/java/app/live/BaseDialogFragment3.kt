package app.live

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * Base dialog fragment: inflates getLayoutId as its content, builds its window's Dialog from
 * createDialog when that gives one, and calls initView and initData once the view exists.
 */
abstract class BaseDialogFragment3 : DialogFragment() {

    /**
     * 0 means no content view is inflated here (the subclass builds its own).
     */
    open fun getLayoutId(): Int = 0

    /**
     * The Dialog to show; null keeps DialogFragment's default one.
     */
    open fun createDialog(): Dialog? = null

    /**
     * 初始化View, after the content view is created.
     */
    open fun initView() {
    }

    /**
     * 初始化数据, after initView.
     */
    open fun initData() {
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDialog() ?: super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId = getLayoutId()
        return if (layoutId != 0) inflater.inflate(layoutId, container, false) else null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }
}
