/*
 * Bottom popup that shows room labels in a three-column grid, lets the user toggle them and
 * reports the choice through the listener. All wiring happens in onCreate once an Activity is
 * found. The adapter is seeded with the id stored under "ANCHOR_LABEL_ID", and both that seed and
 * each item tap set the finish button's alpha. The finish button sends the adapter's selected
 * labels, a blank-area tap sends null only when nothing is selected, and both then dismiss the
 * popup.
 */
package app.live

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.ViewConfiguration
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.lxj.xpopup.core.BottomPopupView
import com.velmenia.live.R
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.findActivity
import com.velmenia.live.data.been.LabelInfo
import com.velmenia.live.ui.adapter.AchorAddTagAdapter
import kotlinx.android.synthetic.main.popup_window_add_tags.view.*

@SuppressLint("ViewConstructor")
class AddTagPopup constructor(var mContext: Context,
                              var roomLabels: List<LabelInfo>,
                              var mTagSelectedListener: OnTagSelectedListener) : BottomPopupView(mContext) {

    // Null until onCreate finds an Activity; the click handlers read it afterwards.
    private var adapter: AchorAddTagAdapter? = null

    override fun onCreate() {
        super.onCreate()
        // If no Activity is found, no adapter, grid or click handler is set up.
        findActivity()?.let { activity ->
            if (activity.hasHardwareKeys()) {
                // 有实体按键时抬高底部按钮
                val paramsConfirm = btn_finish.layoutParams as ConstraintLayout.LayoutParams
                paramsConfirm.bottomMargin = 50.dp2px()
                btn_finish.layoutParams = paramsConfirm
            }
            // The stored id seeds the adapter's selection, and setConfirmAlpha treats -1 as no
            // selection.
            val selectedItem = SharedPrefsUtil.getInstance().getInt("ANCHOR_LABEL_ID")
            // 设置适配器
            adapter = AchorAddTagAdapter(roomLabels, selectedItem).apply {
                rv_tags.adapter = this
            }
            rv_tags.layoutManager = GridLayoutManager(context, 3)
            // Fast repeated taps are dropped, and only taps on the name view toggle a label, but
            // any child click refreshes the button alpha.
            adapter?.setOnItemChildClickListener { baseAdapter, view, position ->
                if (ClickGuard.isFastDoubleClick()) {
                    return@setOnItemChildClickListener
                }
                if (view.id == R.id.tv_name) {
                    val labelInfo: LabelInfo = baseAdapter.getItem(position) as LabelInfo
                    adapter?.toggleSelection(labelInfo)
                }
                setConfirmAlpha(adapter!!.selectedId)
            }
            // 底部完成按钮点击
            btn_finish.setOnClickListener {
                if (null != adapter) {
                    mTagSelectedListener.onTagSelected(adapter!!.getSelectedLabels())
                }
                dismiss()
            }
            // Dims or lights the button to match the stored selection before any tap happens.
            setConfirmAlpha(selectedItem)
            // 空白点击
            v_blank.setOnClickListener {
                if (ClickGuard.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                // With no adapter or a selectedId of -1, the listener receives null to report an
                // empty choice; otherwise the popup closes without reporting.
                if (adapter?.selectedId ?: -1 == -1) {
                    mTagSelectedListener.onTagSelected(null)
                }
                dismiss()
            }
        }
    }

    // Half-transparent for -1, fully opaque for any other id.
    private fun setConfirmAlpha(selectedId: Int) {
        if (selectedId == -1) {
            btn_finish.alpha = 0.5f
        } else {
            btn_finish.alpha = 1f
        }
    }

    // True when the device reports a permanent menu key or a back key.
    private fun Activity.hasHardwareKeys(): Boolean {
        val hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey()
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        return hasMenuKey || hasBackKey
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_window_add_tags
    }
}
