// Stand-in for RongCloud IMKit 2.x UIConversation, in-process, for running under Robolectric.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

/** A conversation as shown in the conversation list. */
public class UIConversation {
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String title;

    private UIConversation(Conversation conversation) {
        conversationType = conversation.getConversationType();
        targetId = conversation.getTargetId();
        title = conversation.getConversationTitle();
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

    @Override
    public String toString() {
        return "UIConversation{" + conversationType + ":" + targetId + ", " + title + "}";
    }
}
