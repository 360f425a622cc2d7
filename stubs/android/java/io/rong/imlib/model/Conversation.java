// Stand-in for RongCloud IMLib 2.x Conversation, in-process, for running under Robolectric.
package io.rong.imlib.model;

import java.util.Locale;

/** A conversation with one target (user, group, chat room ...), as listed by the IM client. */
public class Conversation {
    /**
     * Only these seven constants are defined here, with no numeric codes, while the library's
     * ConversationType also has DISCUSSION, CUSTOMER_SERVICE and PUSH_SERVICE and gives each
     * constant an int through getValue().
     */
    public enum ConversationType {
        PRIVATE,
        GROUP,
        SYSTEM,
        PUBLIC_SERVICE,
        APP_PUBLIC_SERVICE,
        CHATROOM,
        ENCRYPTED;

        /** The lower-case name used in conversation URIs, e.g. "private". */
        public String getName() {
            return name().toLowerCase(Locale.US);
        }
    }

    private ConversationType conversationType;
    private String targetId;
    private String conversationTitle;
    private String portraitUrl;
    private int unreadMessageCount;
    private MessageContent latestMessage;

    private Conversation() {
    }

    public static Conversation obtain(ConversationType type, String targetId, String title) {
        Conversation conversation = new Conversation();
        conversation.conversationType = type;
        conversation.targetId = targetId;
        conversation.conversationTitle = title;
        return conversation;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(MessageContent latestMessage) {
        this.latestMessage = latestMessage;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    @Override
    public String toString() {
        return "Conversation{" + conversationType + ":" + targetId + ", title=" + conversationTitle
                + ", portrait=" + portraitUrl + ", unread=" + unreadMessageCount + "}";
    }
}
