/*
 * Builds a bottom-anchored dialog that lists face-effect filters in a grid. The Builder collects a
 * context and a renderer into Params. build then picks a theme, configures the window, inflates
 * the layout and attaches an EffectFilterAdapter bound to that renderer. withRenderer must be
 * called before build or show, because fuRenderer is lateinit and is read while binding the list.
 */
package app.live

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.faceunity.FURenderer as FaceBeautyRenderer
import com.velmenia.live.R

class LiveEffectDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    /**
     * Holds the values gathered by Builder, which build and bindFilterList read.
     */
    class Params {
        lateinit var mRvFilter: RecyclerView
        lateinit var mContext: Context
        var titleTheme = false
        lateinit var fuRenderer: FaceBeautyRenderer
    }

    class Builder(context: Context) {
        private val params: Params = Params()

        init {
            params.mContext = context
        }

        fun withRenderer(renderer: FaceBeautyRenderer): Builder {
            params.fuRenderer = renderer
            return this
        }

        fun show() {
            build().show()
        }

        fun build() : LiveEffectDialog {
            val dialog = LiveEffectDialog(
                params.mContext,
                if (params.titleTheme) R.style.Theme_Light_NoTitle_Dialog else R.style.Theme_Light_NoTitle_NoShadow_Dialog)
            // These window settings give full width, wrapped height, no decor padding, bottom
            // gravity and a rising animation, and they are applied before the content view is set.
            dialog.window?.run {
                setWindowAnimations(R.style.Animation_Bottom_Rising)
                decorView.setPadding(0, 0, 0, 0)
                val params = attributes
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
                attributes = params
                setGravity(Gravity.BOTTOM)
            }
            val view = LayoutInflater.from(params.mContext).inflate(R.layout.fragment_live_effect, null)
            bindFilterList(view)
            dialog.setContentView(view)
            return dialog
        }

        private fun bindFilterList(view: View) {
            val recycler = view.findViewById<RecyclerView>(R.id.rv_filter)
            params.mRvFilter = recycler
            // Uses five columns with vertical scrolling; fixed size lets the RecyclerView skip
            // relayout when item content changes.
            params.mRvFilter.layoutManager = GridLayoutManager(params.mContext, 5, GridLayoutManager.VERTICAL, false)
            params.mRvFilter.setHasFixedSize(true)

            val adapter = EffectFilterAdapter(params.mContext, params.fuRenderer)
            params.mRvFilter.adapter = adapter
        }
    }
}
