// Stand-in for RongCloud IMKit 2.x UIConversation, in-process, for running under Robolectric.
package io.rong.imkit.model;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/** A conversation as shown in the conversation list: the latest message's summary and the unread count. */
public class UIConversation {
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String title;
    private final MessageContent latest;
    private final int unreadCount;

    private UIConversation(Conversation conversation) {
        conversationType = conversation.getConversationType();
        targetId = conversation.getTargetId();
        title = conversation.getConversationTitle();
        latest = conversation.getLatestMessage();
        unreadCount = conversation.getUnreadMessageCount();
    }

    public static UIConversation obtain(Conversation conversation) {
        return new UIConversation(conversation);
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return targetId;
    }

    public String getUIConversationTitle() {
        return title;
    }

    /**
     * The summary the provider registered for the latest message's type gives, else the latest
     * message's text; empty for another message without a provider.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CharSequence getConversationContent() {
        IContainerItemProvider.MessageProvider provider = latest == null
                ? null : RongContext.getInstance().getMessageTemplate(latest.getClass());
        if (provider != null) {
            return provider.getContentSummary(latest);
        }
        return latest instanceof TextMessage ? ((TextMessage) latest).getContent() : "";
    }

    public int getUnReadMessageCount() {
        return unreadCount;
    }

    @Override
    public String toString() {
        return "UIConversation{" + conversationType + ":" + targetId + ", " + title + "}";
    }
}
