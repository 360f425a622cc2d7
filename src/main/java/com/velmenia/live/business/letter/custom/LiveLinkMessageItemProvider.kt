/*
 * Renders a chat row for a live-room link message. newView inflates the layout and keeps the text
 * and image views in a ViewHolder stored as the view's tag, and bindView reads that tag back to
 * fill the row for each message. A bound row shows the filtered room name and a sized cover image,
 * and tapping the image opens the room as an audience member using roomId, roomNo and roomOwnerId.
 * The conversation list summary is a fixed string resource, and onItemClick is empty, so taps on
 * the row itself do nothing.
 */
package com.velmenia.live.business.letter.custom

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.live.ImageUtils
import com.velmenia.live.R
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.business.live.utils.sensitive.SensitiveFilterHelper
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider

@ProviderTag(messageContent = LiveLinkMessage::class)
class LiveLinkMessageItemProvider : IContainerItemProvider.MessageProvider<LiveLinkMessage>() {
    /**
     * Holds the looked-up child views so bindView can reuse them on recycled rows without calling
     * findViewById again.
     */
    inner class ViewHolder {
        var textView: TextView? = null
        var imageView: ImageView? = null
    }

    override fun newView(context: Context, group: ViewGroup): View {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_live_link_message, null)
        val holder = ViewHolder()
        holder.textView = view.findViewById<View>(R.id.rc_content) as TextView?
        holder.imageView = view.findViewById<View>(R.id.imgv_room) as ImageView?
        view.tag = holder
        return view
    }

    override fun bindView(view: View, position: Int,
            liveLinkMessage: LiveLinkMessage,
            uiMessage: UIMessage) {
        // Expects a view made by newView; a view with any other tag throws a ClassCastException
        // here.
        val holder = view.tag as ViewHolder
        // A roomNo of 0 clears the row's text, image and click handler instead of binding this
        // message.
        if (liveLinkMessage.roomNo != 0) {

            // If filterText returns null, the label shows the prefix followed by an empty name.
            holder.textView!!.text = "RoomName：" + (SensitiveFilterHelper.filterText(liveLinkMessage.roomName) ?: "")
            // Requests the cover image sized to 254 by 186 dp, converted to pixels.
            holder.imageView?.let {imageView ->
                imageView.loadImage(ImageUtils.buildImageUrl(liveLinkMessage.roomImage,
                        254.dp2px(), 186.dp2px()))
            }
            holder.imageView?.setThrottleClickListener {
                // The row's context must be a FragmentActivity for this cast to succeed when the
                // image is tapped.
                ULiveAudienceActivity.startLiveById(view.context as FragmentActivity,
                        liveLinkMessage.roomId, liveLinkMessage.roomNo, liveLinkMessage.roomOwnerId)
            }
        } else {
            // Rows are reused, so all three are reset to stop a previous message's name, picture
            // or room link from showing on this one.
            holder.textView?.text = ""
            holder.imageView?.setImageDrawable(null)
            holder.imageView?.setOnClickListener(null)
        }
    }

    override fun getContentSummary(data: LiveLinkMessage): Spannable {
        return SpannableString(getResString(R.string.summary_live_link))
    }

    override fun onItemClick(view: View, position: Int,
            liveLinkMessage: LiveLinkMessage,
            uiMessage: UIMessage) {}
}
