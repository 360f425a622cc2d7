/*
 * Draws a fan badge: a level chip (tvLevel) that overlaps a name pill (tvName), or only the
 * withoutCard placeholder when ware is false. Every size is derived from cardTextSize, which is
 * used as a pixel value. When status is 1, the chip art and the pill gradient are chosen by level.
 * Properties can be set directly but take effect only on the next refresh(), while setData assigns
 * three of them and refreshes in one call.
 */
package com.velmenia.live.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.live.ShapeUtils
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.R
import com.velmenia.live.core.utils.dp2px
import kotlinx.android.synthetic.main.layout_fans_card.view.*

class FansCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): LinearLayout(context, attrs, defStyle) {

    // Selects the art tier only when status is 1, and from 10 upward it also widens the chip and
    // shifts the pill.
    var level = 0
    var cardTextSize = dp2px(10)
    // When false, refresh hides the chip and the name and shows only withoutCard.
    var ware = true
    var name: String? = "fans"
    var status: Int? = 0

    init {
        // Inflating with attachToRoot true puts the child views inside this view, so the synthetic
        // references that refresh uses exist only after this line.
        LayoutInflater.from(context).inflate(R.layout.layout_fans_card, this, true)
        refresh()
    }

    fun refresh() {
        if (!ware) {
            withoutCard.visibility = View.VISIBLE
            tvLevel.visibility = View.GONE
            tvName.visibility = View.GONE
            // The placeholder gets the chip's height of twice the text size, so the row height
            // stays the same when ware toggles.
            withoutCard.layoutParams.height = cardTextSize * 2
            return
        } else {
            withoutCard.visibility = View.GONE
            tvLevel.visibility = View.VISIBLE
            tvName.visibility = View.VISIBLE
        }
        tvLevel.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, cardTextSize.toFloat())
            layoutParams.height = cardTextSize * 2
            // Example with cardTextSize 30: status 1 with level 12 gives a 90×60 chip, and every
            // other case gives 60×60.
            layoutParams.width = if (level >= 10 && status ==1){
                cardTextSize * 3
            }else {
                cardTextSize * 2
            }
            text = level.toString()
        }
        val levelStroke: GradientDrawable
        // Tiers under status 1 are 0, 1–3, 4–6, 7–9, 10–12, 13–15 and 16 upward. A negative level
        // lands in the 1–3 branch because only less-than tests follow the zero check. Any other
        // status, null included, takes the level-0 look below.
        if (status != null &&status ==1) {
            if (level == 0) {
                tvLevel.setBackgroundResource(R.mipmap.fc_lv_0)
                levelStroke = ShapeUtils.getGradientShape(GradientDrawable.Orientation.LEFT_RIGHT,Color.parseColor("#FFCDCDCD"), Color.parseColor("#FFCDCDCD"), cardTextSize, 0, 0)
            } else if (level < 4) {
                tvLevel.setBackgroundResource(R.mipmap.fc_lv_1)
                levelStroke = ShapeUtils.getGradientShape(GradientDrawable.Orientation.LEFT_RIGHT, Color.parseColor("#FFFF8533"), Color.parseColor("#FFFFAF30"), cardTextSize, 0, 0)
            } else if (level < 7) {
                tvLevel.setBackgroundResource(R.mipmap.fc_lv_2)
                levelStroke = ShapeUtils.getGradientShape(GradientDrawable.Orientation.LEFT_RIGHT, Color.parseColor("#FFFD664B"), Color.parseColor("#FFFD9255"), cardTextSize, 0, 0)
            } else if (level < 10) {
                tvLevel.setBackgroundResource(R.mipmap.fc_lv_3)
                levelStroke = ShapeUtils.getGradientShape(GradientDrawable.Orientation.LEFT_RIGHT, Color.parseColor("#FFF74242"), Color.parseColor("#FFF74242"), cardTextSize, 0, 0)
            } else if (level < 13) {
                tvLevel.setBackgroundResource(R.mipmap.fc_lv_4)
                levelStroke = ShapeUtils.getGradientShape(GradientDrawable.Orientation.LEFT_RIGHT, Color.parseColor("#FFFF4D6D"), Color.parseColor("#FFF555A8"), cardTextSize, Color.parseColor("#B3FFDEEA"), 0)
            } else if (level < 16) {
                tvLevel.setBackgroundResource(R.mipmap.fc_lv_5)
                levelStroke = ShapeUtils.getGradientShape(GradientDrawable.Orientation.LEFT_RIGHT, Color.parseColor("#FFA142FA"), Color.parseColor("#FFE458F5"), cardTextSize, Color.parseColor("#B3FADBFF"), 1)
            } else {
                tvLevel.setBackgroundResource(R.mipmap.fc_lv_6)
                levelStroke = ShapeUtils.getGradientShape(GradientDrawable.Orientation.LEFT_RIGHT, Color.parseColor("#FF4D1CEA"), Color.parseColor("#FF4D1CEA"), cardTextSize, Color.parseColor("#B3EECFF7"), 1)
            }
        } else {
            tvLevel.setBackgroundResource(R.mipmap.fc_lv_0)
            levelStroke = ShapeUtils.getGradientShape(GradientDrawable.Orientation.LEFT_RIGHT,Color.parseColor("#FFCDCDCD"), Color.parseColor("#FFCDCDCD"), cardTextSize, 0, 0)
        }
        tvName.apply {
            val lp = tvName.layoutParams as LinearLayout.LayoutParams
            // The pill is 1.6 times the text size tall, so it is shorter than the chip.
            lp.height = (cardTextSize * 1.6).toInt()
            val startMargin = if (level >= 10 && status == 1) {
                cardTextSize * 2
            } else {
                (cardTextSize * 1.6).toInt()
            }
            // The negative start margin slides the pill back under the chip, by -48 px with
            // cardTextSize 30 or -60 px for the wide chip. The start padding set below, 60 or 75
            // px, exceeds that overlap, so the name begins past the chip's trailing edge.
            lp.marginStart = -startMargin
            text = name
            if (level >= 10 && status == 1) {
                setPaddingRelative((cardTextSize * 2.5).toInt(), 0, cardTextSize, 0)
            } else {
                setPaddingRelative(cardTextSize*2, 0, cardTextSize, 0)
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, cardTextSize.toFloat())
            background = levelStroke
        }



        logDebug("textSize=$cardTextSize")
    }

    // Redraws once after assigning all three values, and leaves ware and cardTextSize unchanged.
    fun setData(level: Int, name: String?, status: Int) {
        this.level = level
        this.name = name
        this.status = status
        refresh()
    }
}
