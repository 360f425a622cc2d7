/*
 * Builds small badge bitmaps for chat lines: a user-level tag with its number, a VIP rank tag, and
 * a fan-group tag showing a level and a name. Each one is drawn from scaled drawables onto a new
 * ARGB_4444 bitmap. Every builder first forms a string key from its inputs plus the current layout
 * direction, and returns the cached bitmap when the key is found. Otherwise it draws, stores and
 * returns a new one. All text uses one shared, lazily created paint, and the three caches are
 * emptied only by clearCaches. A null input, or a drawable that fails to load, yields null and
 * caches nothing.
 */
package com.velmenia.live.business.live.multiaudio.im

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.SparseIntArray
import com.velmenia.live.R
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.logMessage
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getScaledDrawable
import com.velmenia.live.core.utils.getScreenWidth
import com.velmenia.live.core.utils.isRtl
import java.util.HashMap
import java.util.LinkedHashMap

object IMChatHelper {

        /**
         * Text size scales with screen width at 17 px per 720 px, so a 1080-pixel-wide screen
         * gives 25.5. The width is read once, on first access, so later size changes do not reach
         * this paint or the bitmaps already drawn with it.
         */
        val paint: Paint by lazy {
            Paint(Paint.ANTI_ALIAS_FLAG or Paint.FAKE_BOLD_TEXT_FLAG).apply {
                textSize = (getScreenWidth() / 720F) * 17F
                logMessage("IMChatHelper paint init textSize " + textSize + " [" + getScreenWidth())
                color = Color.WHITE
            }
        }

        /**
         * Keyed by the clamped level and layout direction. It gains one entry per distinct key
         * until clearCaches.
         */
        private val levelBitmapCache = HashMap<String, Bitmap>()

        private val levelHeights by lazy {
            dp2px(15)
        }

        /**
         * Badge width by the tens band of the level: band 0 is 28dp, bands 1 to 9 are 34dp, and
         * band 10 is 40dp.
         */
        private val levelWidths by lazy {
            SparseIntArray().apply {
                put(0,dp2px(28))
                put(1,dp2px(34))
                put(2,dp2px(34))
                put(3,dp2px(34))
                put(4,dp2px(34))
                put(5,dp2px(34))
                put(6,dp2px(34))
                put(7,dp2px(34))
                put(8,dp2px(34))
                put(9,dp2px(34))
                put(10,dp2px(40))
            }
        }

        /**
         * Baseline y for the level text inside the 15dp-high badge, since Canvas.drawText
         * positions text by its baseline.
         */
        private val levelTops by lazy {
            dp2px(11).toFloat()
        }

        private val vipBitmapCache = HashMap<String, Bitmap>()

        private val vipBrandWidths by lazy {
            dp2px(36)
        }

        private val vipBrandHeights by lazy {
            dp2px(15)
        }

        /**
         * Its key also includes the name text and the gray flag, so each distinct name or gray
         * state adds an entry.
         */
        private val fansBitmapCache = LinkedHashMap<String, Bitmap>()

        private val fansHeights by lazy {
            dp2px(15)
        }

        private val fansWidths by lazy {
            dp2px(30)
        }

        private val fansLefts by lazy {
            dp2px(6).toFloat()
        }

        private val fansValueLefts by lazy {
            dp2px(22).toFloat()
        }

        /**
         * Shared text baseline for both the fan level and the name.
         */
        private val fansTops by lazy {
            dp2px(11).toFloat()
        }

        /**
         * Only forgets the entries; the bitmaps are not recycled here, so ones already handed out
         * stay usable. The next make call redraws from the drawables.
         */
        fun clearCaches() {
            levelBitmapCache.clear()
            vipBitmapCache.clear()
            fansBitmapCache.clear()
        }

        fun makeLevelBitmap(level: Int?): Bitmap? {
            level ?: return null
            // Negative levels clamp to 0 for the cache key and the band choice.
            val clampLevel = Math.max(0, level)
            val rtl = isRtl()
            // The key includes the layout direction, which picks the text position. A bitmap cached
            // for one layout is never reused for the other.
            val keyCache = "${clampLevel}_Rtl[${rtl}]"
            levelBitmapCache[keyCache]?.let {
                return it
            }
            // The band is the tens digit. Level 37 gives band 3, the lv30 art and a 34dp width.
            // Level 250 gives band 25, which falls to the lv100 art and, capped at 10, the 40dp
            // width.
            val clampArrays = Math.max(0, clampLevel / 10)
            val drawable = when (clampArrays) {
                0 -> getScaledDrawable(R.mipmap.lv0)
                1 -> getScaledDrawable(R.mipmap.lv10)
                2 -> getScaledDrawable(R.mipmap.lv20)
                3 -> getScaledDrawable(R.mipmap.lv30)
                4 -> getScaledDrawable(R.mipmap.lv40)
                5 -> getScaledDrawable(R.mipmap.lv50)
                6 -> getScaledDrawable(R.mipmap.lv60)
                7 -> getScaledDrawable(R.mipmap.lv70)
                8 -> getScaledDrawable(R.mipmap.lv80)
                9 -> getScaledDrawable(R.mipmap.lv90)
                else -> getScaledDrawable(R.mipmap.lv100)
            }
            drawable ?: return null
            val widths = levelWidths.get(Math.min(clampArrays, 10))
            val heights = levelHeights
            // The number starts 6dp from the left edge in RTL and 17dp in LTR.
            val left = if (rtl) {
                dp2px(6)
            } else {
                dp2px(17)
            }
            // The bitmap is sized from the width table, not from the drawable. The drawable is
            // stretched to fill it before the number is drawn on top.
            return Bitmap.createBitmap(widths, heights, Bitmap.Config.ARGB_4444).let { bitmap ->
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                canvas.drawText(level.toString(), left.toFloat(), levelTops, paint)
                levelBitmapCache[keyCache] = bitmap
                bitmap
            }
        }

        fun makeVipBitmap(level: Int?): Bitmap? {
            level ?: return null
            val clampLevel = Math.max(0, level)
            val keyCache = "${clampLevel}_Rtl[${isRtl()}]"
            vipBitmapCache[keyCache]?.let {
                return it
            }
            // Level 0, including any negative level after clamping, has no VIP art, so it returns
            // null without caching. Levels 6 and above all use the top art.
            val drawable = when (clampLevel) {
                0 -> null
                1 -> getScaledDrawable(R.mipmap.vip1_war)
                2 -> getScaledDrawable(R.mipmap.vip2_knig)
                3 -> getScaledDrawable(R.mipmap.vip3_marq)
                4 -> getScaledDrawable(R.mipmap.vip4_earl)
                5 -> getScaledDrawable(R.mipmap.vip5_duke)
                else -> getScaledDrawable(R.mipmap.vip6_king)
            }
            drawable ?: return null
            val width = vipBrandWidths
            val height = vipBrandHeights
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444).let { bitmap ->
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                vipBitmapCache[keyCache] = bitmap
                bitmap
            }
        }

        /**
         * Picks a rounded background by the tens of value. 70–79 and 80–89 each have their own
         * shape, and 90 and above share a third. Null, negatives and anything below 70 use the
         * default. For example, 85 divides to 8 and picks the second shape.
         */
        fun getLevelBackground(level: Int?, value: Int?):Int {
            value ?: return R.drawable.shape_rounded_15_591a181b
            return when (value /10) {
                7 -> R.drawable.shape_rounded_15_597e1500
                8 -> R.drawable.shape_rounded_15_59bf0100
                in 9..Int.MAX_VALUE -> R.drawable.shape_rounded_15_59444d7d
                else -> R.drawable.shape_rounded_15_591a181b
            }
        }

        /**
         * Levels 2 to 6 map to fixed ARGB colours. Any other level, including null, returns the
         * caller's value unchanged.
         */
        fun getLevelColor(level: Int?, value: Int): Int {
            return when (level) {
                2 -> 0xFFDD9225.toInt()
                3 -> 0xFF7399FF.toInt()
                4 -> 0xFF5CE6FF.toInt()
                5 -> 0xFFB988FF.toInt()
                6 -> 0xFFFAED69.toInt()
                else -> value
            }
        }

        /**
         * A null or empty name, or a null level, returns null before any cache lookup.
         */
        fun makeFansBitmap(level: Int?, s: String?, gray: Boolean = false): Bitmap? {
            s ?: return null
            if (s.isEmpty()) {
                return null
            }
            level ?: return null
            val clampLevel = Math.max(0, level)
            val rtl = isRtl()
            val keyCache = "${clampLevel}_${s}_${gray}_Rtl[${rtl}]"
            fansBitmapCache[keyCache]?.let {
                return it
            }
            // Tiers by clamped level are: under 7, 7–9, 10–11, exactly 12, 13–15, and 16 and up.
            // Level 12 picks the fans4 set. The icon and the three border pieces use the same
            // thresholds, so they always come from one tier.
            val drawable = when {
                clampLevel < 7 -> getScaledDrawable(R.mipmap.fans1_icon)
                clampLevel < 10 -> getScaledDrawable(R.mipmap.fans2_icon)
                clampLevel < 12 -> getScaledDrawable(R.mipmap.fans3_icon)
                clampLevel < 13 -> getScaledDrawable(R.mipmap.fans4_icon)
                clampLevel < 16 -> getScaledDrawable(R.mipmap.fans5_icon)
                else -> getScaledDrawable(R.mipmap.fans6_icon)
            }
            drawable ?: return null
            val drawableLeft = when {
                clampLevel < 7 -> getScaledDrawable(R.mipmap.fans1_border_left)
                clampLevel < 10 -> getScaledDrawable(R.mipmap.fans2_border_left)
                clampLevel < 12 -> getScaledDrawable(R.mipmap.fans3_border_left)
                clampLevel < 13 -> getScaledDrawable(R.mipmap.fans4_border_left)
                clampLevel < 16 -> getScaledDrawable(R.mipmap.fans5_border_left)
                else -> getScaledDrawable(R.mipmap.fans6_border_left)
            }
            drawableLeft ?: return null
            val drawableRight = when {
                clampLevel < 7 -> getScaledDrawable(R.mipmap.fans1_border_right)
                clampLevel < 10 -> getScaledDrawable(R.mipmap.fans2_border_right)
                clampLevel < 12 -> getScaledDrawable(R.mipmap.fans3_border_right)
                clampLevel < 13 -> getScaledDrawable(R.mipmap.fans4_border_right)
                clampLevel < 16 -> getScaledDrawable(R.mipmap.fans5_border_right)
                else -> getScaledDrawable(R.mipmap.fans6_border_right)
            }
            drawableRight ?: return null
            val drawableCenter = when {
                clampLevel < 7 -> getScaledDrawable(R.mipmap.fans1_border_center)
                clampLevel < 10 -> getScaledDrawable(R.mipmap.fans2_border_center)
                clampLevel < 12 -> getScaledDrawable(R.mipmap.fans3_border_center)
                clampLevel < 13 -> getScaledDrawable(R.mipmap.fans4_border_center)
                clampLevel < 16 -> getScaledDrawable(R.mipmap.fans5_border_center)
                else -> getScaledDrawable(R.mipmap.fans6_border_center)
            }
            drawableCenter ?: return null

            // Both branches assign the filter, so a gray call followed by a normal one on the same
            // drawable objects leaves no gray behind.
            drawable.colorFilter = if (gray) Injection.colorMatrixColorFilterGray else null
            drawableLeft.colorFilter = if (gray) Injection.colorMatrixColorFilterGray else null
            drawableCenter.colorFilter = if (gray) Injection.colorMatrixColorFilterGray else null
            drawableRight.colorFilter = if (gray) Injection.colorMatrixColorFilterGray else null

            // Width grows with the name only, while the fixed 30dp covers the icon and the level
            // number. With dp2px(30) at 90 px and a name measuring 60 px, the badge is 150 px
            // wide.
            val valueWidth = paint.measureText("$clampLevel").toInt()
            val nameWidth = paint.measureText(s).toInt()
            val width = fansWidths + nameWidth
            val height = fansHeights
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444).let { bitmap ->
                val canvas = Canvas(bitmap)
                // RTL mirrors the layout. The icon sits at the right edge, the left border is
                // flush at 0, the right border is inset by the 5dp padding, and the center piece
                // stretches between the two borders.
                if (rtl) {
                    val padding = dp2px(5)
                    drawableLeft.setBounds(0, 0, drawableLeft.minimumWidth, canvas.height)
                    drawableLeft.draw(canvas)
                    drawableRight.setBounds(canvas.width - drawableRight.minimumWidth - padding, 0, canvas.width - padding, canvas.height)
                    drawableRight.draw(canvas)
                    drawableCenter.setBounds(drawableLeft.minimumWidth, 0, canvas.width - drawableRight.minimumWidth - padding, canvas.height)
                    drawableCenter.draw(canvas)
                    drawable.setBounds(canvas.width - drawable.minimumWidth, 0, canvas.width, canvas.height)
                    drawable.draw(canvas)
                    // Levels above 9 shift the number by dp2px(1) to make room for the
                    // extra digit.
                    canvas.drawText("$clampLevel", canvas.width - valueWidth - (fansLefts - if (level > 9) dp2px(1) else 0), fansTops, paint)
                    // The name starts 6dp from the left, on the side opposite the icon.
                    canvas.drawText(s, fansLefts, fansTops, paint)
                } else {
                    // In LTR the 5dp padding moves to the left border, and the icon sits at the
                    // left edge.
                    val padding = dp2px(5)
                    drawableLeft.setBounds(padding, 0, padding + drawableLeft.minimumWidth, canvas.height)
                    drawableLeft.draw(canvas)
                    drawableRight.setBounds(canvas.width - drawableRight.minimumWidth, 0, canvas.width, canvas.height)
                    drawableRight.draw(canvas)
                    drawableCenter.setBounds(padding + drawableLeft.minimumWidth, 0, canvas.width - drawableRight.minimumWidth, canvas.height)
                    drawableCenter.draw(canvas)
                    drawable.setBounds(0, 0, drawable.minimumWidth, canvas.height)
                    drawable.draw(canvas)
                    // The level is drawn at 6dp, or at 5dp when it is over 9. The name starts at
                    // 22dp, after the icon and the number.
                    canvas.drawText("$clampLevel", fansLefts - if (level > 9) dp2px(1) else 0, fansTops, paint)
                    canvas.drawText(s, fansValueLefts, fansTops, paint)
                }
                // Stored under a key that includes the gray flag, so gray and normal versions of
                // the same badge coexist.
                fansBitmapCache[keyCache] = bitmap
                bitmap
            }
        }
    }
