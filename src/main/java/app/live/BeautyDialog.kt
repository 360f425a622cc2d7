/*
 * Builds a dialog anchored to the bottom of the screen, in which a vertical beauty list and a
 * horizontal filter list both act on one FURenderer. Builder collects the context and the renderer
 * into Config. build picks a theme from Config.light, sizes and positions the window, inflates the
 * layout and lets bindViews create both adapters and attach them. withFuRenderer must run before
 * build, because bindViews reads the lateinit renderer and fails if it was never set.
 */
package app.live

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.faceunity.FURenderer
import com.velmenia.live.R

/**美颜设置对话框
 * */
class BeautyDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    class Config {
        lateinit var mContext: Context
        var light: Boolean = false
        lateinit var fuRenderer: FURenderer

        lateinit var adapterBeauty: BeautyAdapter
        lateinit var adapterFilter: FilterAdapter
        lateinit var mRvBeauty: RecyclerView
        lateinit var mRvFilter: RecyclerView
    }

    class Builder(context: Context) {
        private val config = Config()

        init {
            config.mContext = context
        }

        /**
         * Each call builds a fresh dialog and rebinds the Config views and adapters to it.
         */
        fun show() {
            val dialog = build()
            dialog.show()
        }

        fun withFuRenderer(fuRenderer: FURenderer): Builder {
            config.fuRenderer = fuRenderer
            return this
        }

        fun build(): BeautyDialog {
            val builderTheme = if (config.light) {
                R.style.Theme_Light_NoTitle_Dialog
            } else {
                R.style.Theme_Light_NoTitle_NoShadow_Dialog
            }

            val dialog = BeautyDialog(config.mContext, builderTheme)
            dialog.window?.apply {
                setWindowAnimations(R.style.Animation_Bottom_Rising)
                // Clearing the decor padding lets the full-width content reach the screen edges.
                decorView.setPadding(0, 0, 0, 0)
                attributes = attributes.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                }
                setGravity(Gravity.BOTTOM)
            }
            // The layout is inflated without a parent, so the layout root's own layout params are
            // not applied.
            val view = LayoutInflater.from(config.mContext).inflate(R.layout.fragment_live_beauty, null)
            bindViews(view)
            dialog.setContentView(view)
            return dialog
        }

        fun bindViews(view: View) {
            config.mRvBeauty = view.findViewById(R.id.rv_beauty)
            config.mRvFilter = view.findViewById(R.id.rv_filter)
            config.mRvBeauty.layoutManager = LinearLayoutManager(config.mContext)
            config.mRvFilter.layoutManager = LinearLayoutManager(config.mContext, RecyclerView.HORIZONTAL, false)
            config.adapterBeauty = BeautyAdapter()
            config.adapterFilter = FilterAdapter()
            config.adapterBeauty.setFuRenderer(config.fuRenderer)
            config.adapterFilter.setFuRenderer(config.fuRenderer)
            config.mRvBeauty.adapter = config.adapterBeauty
            config.mRvFilter.adapter = config.adapterFilter

            // The order matters: defaults are restored and pushed to the renderer, then both lists
            // redraw from them and the filter selection goes back to the first item.
            view.findViewById<View>(R.id.tv_reset).setOnClickListener {
                BeautyParams.reset()
                BeautyParams.apply(config.fuRenderer)
                config.adapterBeauty.notifyDataSetChanged()
                config.adapterFilter.setSelectedPosition(0)
                config.adapterFilter.notifyDataSetChanged()
            }
        }
    }

}
