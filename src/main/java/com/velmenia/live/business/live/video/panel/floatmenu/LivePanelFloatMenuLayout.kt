/*
 * Builds a vertical menu of entrance icons for the live panel. Each shown icon only posts a
 * LiveFloatMenuEvent with a fixed string key through postEvent and leaves the handling to whoever
 * receives it. The game icons are switched on during construction from AppConfig flags. The VIP
 * icon appears only after displayVip is called, and clearEntranceClicks detaches every entrance
 * listener.
 */
package com.velmenia.live.business.live.video.panel.floatmenu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.live.AppConfig
import app.live.LiveFloatMenuEvent
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.postEvent

class LivePanelFloatMenuLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_live_panel_float_menu, this)
        orientation = VERTICAL


        // The flags are read once, in the constructor, so a later AppConfig change does not affect
        // an existing layout. A disabled entry keeps the visibility set in the layout XML and gets
        // no listener.
        if (AppConfig.getInstance().isGameWheelIos()) {
            findViewById<ImageView>(R.id.entrence_zhuanpan).apply {
                visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.entrence_zhuanpan).setThrottleClickListener {
                postEvent(LiveFloatMenuEvent("LIVE_EVENT_SLYDER_ADVENTURES"))
            }
        }
        if (AppConfig.getInstance().isGameGoldEggIos()) {
            findViewById<ImageView>(R.id.entrence_egg_smash).apply {
                visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.entrence_egg_smash).setThrottleClickListener {
                postEvent(LiveFloatMenuEvent("LIVE_EVENT_SMASH_EGG"))
            }
        }
        if (AppConfig.getInstance().isCrazyCarOpen()) {
            findViewById<ImageView>(R.id.entrence_crazy_car).apply {
                visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.entrence_crazy_car).setThrottleClickListener {
                postEvent(LiveFloatMenuEvent("LIVE_EVENT_CRAZY_CAR"))
            }
        }
    }

    /**
     * Each call replaces the VIP icon's listener, so calling it again still leaves one handler.
     */
    fun displayVip() {
        findViewById<ImageView>(R.id.entrence_vip).apply {
            visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.entrence_vip).setThrottleClickListener {
            postEvent(LiveFloatMenuEvent("LIVE_EVENT_VIP"))
        }
    }

    /**
     * Only listeners are removed and visibility is left as is, so shown icons stay on screen but
     * do nothing. The game listeners are not restored afterwards, because they are set only in
     * init.
     */
    fun clearEntranceClicks(){
        findViewById<ImageView>(R.id.entrence_vip).setOnClickListener(null)
        findViewById<ImageView>(R.id.entrence_zhuanpan).setOnClickListener(null)
        findViewById<ImageView>(R.id.entrence_egg_smash).setOnClickListener(null)
        findViewById<ImageView>(R.id.entrence_crazy_car).setOnClickListener(null)
        findViewById<ImageView>(R.id.entrence_recharge).setOnClickListener(null)
    }
}
