/*
 * Shows system messages in a RecyclerView with two row types. getItemViewType maps a
 * MessageContent's msgType to an id from UniqueIdPool. onCreateViewHolder builds the text or image
 * holder for that id, and onBindViewHolder binds the MessageContent held in the item's extra. Any
 * other view type is created by UAdapter.
 */
package app.live

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.business.letter.unicohelper.SystemMsgImgViewHolder
import com.velmenia.live.business.letter.unicohelper.SystemMsgNormalViewHolder
import com.velmenia.live.core.redux.UAdapter
import com.velmenia.live.core.utils.extensions.inflate2
import com.velmenia.live.data.been.letter.SystemMsgListBean

class SystemMsgAdapter : UAdapter() {

    override fun getItemViewType(position: Int): Int {
        getItem(position)?.apply {
            val content = extra as? SystemMsgListBean.MessageContent
            if (content != null) {
                when (content.msgType) {
                    //系统文本消息
                    0 -> return UniqueIdPool.firstId
                    //系统图片消息
                    1 -> return UniqueIdPool.secondId
                    else -> type
                }
            }
        }
        // Reached when the item is missing, its extra is not a MessageContent, or msgType is
        // neither 0 nor 1.
        return -1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // The holder's class, not the position, picks the bind path. Both paths bind only if extra
        // is a MessageContent; otherwise the row is left unbound.
        if (holder is SystemMsgNormalViewHolder) {
            item?.extra?.apply {
                if (this is SystemMsgListBean.MessageContent)
                    holder.bind(this)
            }
        } else if (holder is SystemMsgImgViewHolder) {
            item?.extra?.apply {
                if (this is SystemMsgListBean.MessageContent)
                    holder.bind(this)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            UniqueIdPool.firstId -> SystemMsgNormalViewHolder(parent.inflate2(R.layout.item_system_normal_msg), callback)
            UniqueIdPool.secondId -> SystemMsgImgViewHolder(parent.inflate2(R.layout.item_system_img_msg), callback)

            else -> super.onCreateViewHolder(parent, viewType)
        }
    }
}
