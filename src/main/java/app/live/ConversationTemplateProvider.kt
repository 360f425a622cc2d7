package app.live

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.rong.imkit.model.UIConversation
import io.rong.imkit.widget.provider.IContainerItemProvider

/**
 * Renders a conversation-list entry as its title (or its target id when it has no title), then its
 * latest message, then its unread count when there is one.
 */
class ConversationTemplateProvider : IContainerItemProvider.ConversationProvider<UIConversation> {

    override fun newView(context: Context, group: ViewGroup): View = TextView(context)

    override fun bindView(view: View, position: Int, data: UIConversation) {
        val title = data.uiConversationTitle?.takeIf { it.isNotEmpty() } ?: data.conversationTargetId.orEmpty()
        val unread = if (data.unReadMessageCount > 0) "\n${data.unReadMessageCount}" else ""
        (view as TextView).text = "$title\n${data.conversationContent}$unread"
    }
}
