/*
 * Tells the Rong long-press menu to show an action only for messages carrying CustomizeMessage
 * content, outside ENCRYPTED conversations; a null message yields false.
 */
package com.velmenia.live.business.letter

import com.velmenia.live.business.letter.custom.CustomizeMessage

import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.MessageItemLongClickAction
import io.rong.imlib.model.Conversation

object CustomizeMessageFilter : MessageItemLongClickAction.Filter {
    override fun filter(message: UIMessage?): Boolean {
        return message?.content is CustomizeMessage
                && message.conversationType != Conversation.ConversationType.ENCRYPTED
    }
}
