/*
 * Builds and shows a modal award popup for a lucky treasure box. Builder collects a
 * LuckTreasureBox and a super-treasure flag into its Params. create() themes and sizes the Dialog
 * window, inflates dialog_treasure_box_award, fills the views from those Params and applies the
 * cancel rules, and show5() is create() followed by show(). Setters must run before create(),
 * because the views are filled once inside create() and later changes to Params are never read
 * back.
 */
package com.velmenia.live.business.live.tasktreasure

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.live.ImageUtils
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.LuckTreasureBox

class LiveTreasureBoxAwardDialog constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {


    private var params: Params? = null


    class Params {
        lateinit var mContext: Context
        /**
         * Fixed to true, so create() always picks Theme_Light_NoTitle_Dialog.
         */
        val shadow: Boolean = true
        var treasureBox: LuckTreasureBox? = null
        /**
         * Builder has no setter for this, so create() always makes the dialog cancelable by back
         * press and by touching outside.
         */
        var cancelable: Boolean = true
        var superTreasure: Boolean = false
    }

    class Builder {

        private val p: Params = Params()

        constructor(context: Context) {
            p.mContext = context
        }

        fun setData(treasureBox: LuckTreasureBox): Builder {
            p.treasureBox = treasureBox
            return this
        }

        fun show5() {
            val digalog = create()
            digalog.show()
        }

        fun setSuperTreasure(superTreasure: Boolean): Builder {
            p.superTreasure = superTreasure
            return this
        }

        fun create(): LiveTreasureBoxAwardDialog {
            val res = p.mContext.resources

            val digalog = LiveTreasureBoxAwardDialog(p.mContext, if (p.shadow) com.velmenia.live.R.style.Theme_Light_NoTitle_Dialog else com.velmenia.live.R.style.Theme_Light_NoTitle_NoShadow_Dialog)
            // Horizontal inset in pixels, with density rounded to a whole number before scaling.
            // For example, density 2.75 gives (3.25).toInt() = 3, times 40 = 120 px on each side.
            val padding = (res.displayMetrics.density + 0.5f).toInt() * 40
            digalog.window?.apply {
                decorView.setPadding(padding, 0, padding, 0)
                val lp = attributes
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                digalog.window?.attributes = lp
            }
            val view = LayoutInflater.from(p.mContext).inflate(com.velmenia.live.R.layout.dialog_treasure_box_award, null)
            initialViews(view, digalog)
            digalog.setContentView(view)
            digalog.params = p
            digalog.setCanceledOnTouchOutside(p.cancelable)
            digalog.setCancelable(p.cancelable)
            return digalog
        }

        private fun initialViews(root: View, dialog: Dialog) {
            val ivClose = root.findViewById<View>(R.id.iv_close)
            val ivTreasure = root.findViewById<ImageView>(R.id.iv_treasure)
            val tvCount = root.findViewById<TextView>(R.id.tv_count)
            val tvHint = root.findViewById<TextView>(R.id.tv_hint)


            ivClose.setThrottleClickListener {
                dialog.dismiss()
            }

            // A missing box or level falls back to 0, which getIconForLevel maps to the level-3
            // icon. loadImage is then pointed at the same view with the first gift's image URL.
            ivTreasure.setImageResource(getIconForLevel(p.treasureBox?.luckLevel ?: 0))
            ivTreasure.loadImage(
                    ImageUtils.buildImageUrl(p.treasureBox?.giftList?.firstOrNull()?.giftImg, ImageUtils.dimenToPx(141))
            )
            // With a null box or an empty gift list, the template renders the literal text Xnull.
            tvCount.text = "X${p.treasureBox?.giftList?.firstOrNull()?.num}"
            // Non-super boxes format the level into treasure_congratulation2, again using 0 when
            // the box is missing.
            tvHint.text = if (p.superTreasure) p.mContext.getString(R.string.treasure_congratulation3) else p.mContext.getString(R.string.treasure_congratulation2, p.treasureBox?.luckLevel ?: 0)


        }

        private fun getIconForLevel(level: Int): Int {
            // Int.MAX_VALUE 为超级宝箱
            return when (level) {
                // Levels 1 and 2 have their own icons. Every other value except Int.MAX_VALUE,
                // including 0 and negatives, uses the level-3 icon.
                1 -> R.mipmap.gold_coin_level1_big
                2 -> R.mipmap.gold_coin_level2_big
                Int.MAX_VALUE -> R.mipmap.gold_coin_super
                else -> R.mipmap.gold_coin_level3_big
            }
        }
    }


}
