/*
 * Screen for editing a multi-audio room's intro. start() passes the current text as the
 * "placeHolder" extra, and onCreate copies it into the content field as editable text. finish()
 * posts the field's final text as a sticky AudioRoomIntroEditEvent, so a subscriber that registers
 * later can still receive it.
 */
package com.velmenia.live.business.live.multiaudio.roominfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.postStickyEvent
import com.velmenia.live.ui.PureBaseActivity
import app.live.AudioRoomIntroEditEvent

class LiveMultiAudioRoomEditIntroActivity : PureBaseActivity() {

    companion object {

        fun start(context: Context, placeHolder: String) {
            val intent = Intent(context, LiveMultiAudioRoomEditIntroActivity::class.java)
            intent.putExtra("placeHolder", placeHolder)
            context.startActivity(intent)
        }
    }

    private val placeHolder by lazy { intent?.getStringExtra("placeHolder") }

    override fun finish() {
        super.finish()
        // Runs after super.finish() but the views are still there; the text is posted whether or
        // not it changed, and an empty field posts an empty string.
        val introContent = findViewById<EditText>(R.id.content).text.toString()
        postStickyEvent(AudioRoomIntroEditEvent(introContent))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_multi_audio_room_edit_intro)
        placeHolder?.let {
            findViewById<EditText>(R.id.content).setText(it)
        }
        // The back button's only action is finish(), so leaving this way always reports the text.
        findViewById<ImageView>(R.id.back).setThrottleClickListener {
            finish()
        }
    }
}
