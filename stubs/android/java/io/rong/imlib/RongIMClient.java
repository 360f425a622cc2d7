// Stand-in for RongCloud IMLib 2.x RongIMClient, in-process, for running under Robolectric.
package io.rong.imlib;

import io.agora.rtc.MainThread;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * The IM client, served by this process alone. connect() succeeds for any non-empty token, with a
 * user id read from the token (see {@link #connect}); joining and quitting chat rooms and sending
 * always succeed. Only this process's user can receive here, so a sent message reaches the
 * receive listener only when it is addressed to the connected user itself (a private message to
 * self); chat room messages are not echoed back to their sender. Private, group and other
 * non-chat-room messages are kept in a per-user conversation list with the latest message and
 * unread counts, each conversation with its messages; a private message to another user also
 * lands, unread and as received, in that user's list, which it sees once it connects here.
 * Callbacks run on the main thread.
 */
public class RongIMClient {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Pattern USER_ID = Pattern.compile("[A-Za-z0-9_\\-.]{1,64}");

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static volatile OnReceiveMessageListener receiveListener;
    private static String naviServer;
    private static String fileServer;
    private static String statisticDomain;

    private String currentUserId;
    private boolean appStarted;
    private final Set<String> chatRooms = new LinkedHashSet<>();
    /** Conversations per user id, keyed by type and target. */
    private final Map<String, Map<String, Conversation>> conversations = new HashMap<>();
    /** Each conversation's messages, oldest first, keyed by user id, type and target. */
    private final Map<String, List<Message>> messages = new HashMap<>();

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    // --- callbacks ---

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public abstract static class ConnectCallbackEx extends ConnectCallback {
        public abstract void OnDatabaseOpened(DatabaseOpenStatus status);
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS,
        DATABASE_OPEN_ERROR
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T result);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** left is how many received messages are still to come. */
        boolean onReceived(Message message, int left);
    }

    /** Codes of IM failures. The numbers are this stand-in's own. */
    public enum ErrorCode {
        APP_NOT_CONNECT(30101, "app not connected"),
        NOT_IN_CHATROOM(30102, "not in chat room");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    // --- configuration ---

    public static void setServerInfo(String naviServer, String fileServer) {
        synchronized (INSTANCE) {
            RongIMClient.naviServer = naviServer;
            RongIMClient.fileServer = fileServer;
        }
    }

    public static void setStatisticDomain(String domain) {
        synchronized (INSTANCE) {
            statisticDomain = domain;
        }
    }

    /** The listener that receives messages addressed to the connected user. */
    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    // --- connection ---

    /**
     * Connects as the user the token names: the part before the first '@', ';' or ':' when that
     * part looks like a user id, else the whole token when it looks like one, else an id derived
     * from the token (the same token always gives the same id). An empty token gives
     * onTokenIncorrect. A ConnectCallbackEx first gets OnDatabaseOpened(DATABASE_OPEN_SUCCESS).
     */
    public static void connect(String token, final ConnectCallback callback) {
        final String userId = userIdFromToken(token);
        if (userId != null) {
            synchronized (INSTANCE) {
                if (!userId.equals(INSTANCE.currentUserId)) {
                    INSTANCE.chatRooms.clear();
                }
                INSTANCE.currentUserId = userId;
            }
        }
        if (callback == null) {
            return;
        }
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                if (userId == null) {
                    callback.onTokenIncorrect();
                    return;
                }
                if (callback instanceof ConnectCallbackEx) {
                    ((ConnectCallbackEx) callback).OnDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                }
                callback.onSuccess(userId);
            }
        });
    }

    static String userIdFromToken(String token) {
        if (token == null || token.trim().isEmpty()) {
            return null;
        }
        String t = token.trim();
        int cut = -1;
        for (char separator : new char[]{'@', ';', ':'}) {
            int at = t.indexOf(separator);
            if (at > 0 && (cut < 0 || at < cut)) {
                cut = at;
            }
        }
        if (cut > 0 && USER_ID.matcher(t.substring(0, cut)).matches()) {
            return t.substring(0, cut);
        }
        if (USER_ID.matcher(t).matches()) {
            return t;
        }
        return "u" + UUID.nameUUIDFromBytes(t.getBytes(UTF_8)).toString().replace("-", "").substring(0, 16);
    }

    /** The connected user's id, or null. */
    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    public void logout() {
        synchronized (this) {
            currentUserId = null;
            chatRooms.clear();
        }
    }

    public synchronized void appOnStart() {
        appStarted = true;
    }

    // --- chat rooms ---

    public void joinChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        synchronized (this) {
            chatRooms.add(chatRoomId);
        }
        succeed(callback);
    }

    public void joinExistChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        joinChatRoom(chatRoomId, defMessageCount, callback);
    }

    public void quitChatRoom(String chatRoomId, OperationCallback callback) {
        synchronized (this) {
            chatRooms.remove(chatRoomId);
        }
        succeed(callback);
    }

    private static void succeed(final OperationCallback callback) {
        if (callback == null) {
            return;
        }
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    // --- messages ---

    /**
     * Marks the message as sent by the connected user, records it in the conversation list
     * (chat rooms excepted), calls onAttached then onSuccess, and, for a message addressed to the
     * connected user itself, hands a received copy to the receive listener.
     */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        if (message == null) {
            throw new IllegalArgumentException("message is null");
        }
        final String sender;
        final Message received;
        synchronized (this) {
            sender = currentUserId;
            message.setSenderUserId(sender);
            message.setMessageDirection(Message.MessageDirection.SEND);
            record(sender, message.getConversationType(), message.getTargetId(), message, false);
            if (sender != null && !sender.equals(message.getTargetId())
                    && message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                Message copy = Message.obtain(sender, Conversation.ConversationType.PRIVATE, message.getContent());
                copy.setSenderUserId(sender);
                copy.setMessageDirection(Message.MessageDirection.RECEIVE);
                record(message.getTargetId(), Conversation.ConversationType.PRIVATE, sender, copy, true);
            }
            if (sender != null && sender.equals(message.getTargetId())
                    && message.getConversationType() != Conversation.ConversationType.CHATROOM) {
                received = Message.obtain(sender, message.getConversationType(), message.getContent());
                received.setSenderUserId(sender);
                received.setMessageDirection(Message.MessageDirection.RECEIVE);
                record(sender, received.getConversationType(), received.getTargetId(), received, true);
            } else {
                received = null;
            }
        }
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAttached(message);
                    callback.onSuccess(message);
                }
                OnReceiveMessageListener listener = receiveListener;
                if (received != null && listener != null) {
                    listener.onReceived(received, 0);
                }
            }
        });
    }

    /**
     * Not a client member: the stand-in's entry for what the IM service's server side sends, a
     * private message from one user to another. It lands, unread, in the receiver's list, and
     * reaches the receive listener when the receiver is the connected user.
     */
    public void deliverFromServer(String fromUserId, String toUserId, io.rong.imlib.model.MessageContent content) {
        final Message received = Message.obtain(fromUserId, Conversation.ConversationType.PRIVATE, content);
        final boolean connected;
        synchronized (this) {
            received.setSenderUserId(fromUserId);
            received.setMessageDirection(Message.MessageDirection.RECEIVE);
            record(toUserId, Conversation.ConversationType.PRIVATE, fromUserId, received, true);
            connected = toUserId.equals(currentUserId);
        }
        if (!connected) {
            return;
        }
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                OnReceiveMessageListener listener = receiveListener;
                if (listener != null) {
                    listener.onReceived(received, 0);
                }
            }
        });
    }

    /** Adds the message to its owner's conversation; a received one counts as unread. */
    private void record(String owner, Conversation.ConversationType type, String targetId, Message message,
                        boolean unread) {
        if (owner == null || type == null || targetId == null
                || type == Conversation.ConversationType.CHATROOM) {
            return;
        }
        Map<String, Conversation> mine = conversations.get(owner);
        if (mine == null) {
            mine = new LinkedHashMap<>();
            conversations.put(owner, mine);
        }
        String key = type.name() + ":" + targetId;
        List<Message> kept = messages.get(owner + "/" + key);
        if (kept == null) {
            kept = new ArrayList<>();
            messages.put(owner + "/" + key, kept);
        }
        kept.add(message);
        Conversation conversation = mine.remove(key);
        if (conversation == null) {
            conversation = Conversation.obtain(type, targetId, null);
        }
        conversation.setLatestMessage(message.getContent());
        if (unread) {
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        }
        // the most recent conversation comes first in the list
        Map<String, Conversation> reordered = new LinkedHashMap<>();
        reordered.put(key, conversation);
        reordered.putAll(mine);
        conversations.put(owner, reordered);
    }

    private synchronized List<Conversation> conversationsOf(Conversation.ConversationType... types) {
        List<Conversation> result = new ArrayList<>();
        Map<String, Conversation> mine = currentUserId == null ? null : conversations.get(currentUserId);
        if (mine == null) {
            return result;
        }
        List<Conversation.ConversationType> wanted = types == null ? null : Arrays.asList(types);
        for (Conversation conversation : mine.values()) {
            if (wanted == null || wanted.isEmpty() || wanted.contains(conversation.getConversationType())) {
                result.add(conversation);
            }
        }
        return result;
    }

    /**
     * Not a client member: the connected user's messages in the conversation, oldest first, which
     * the kit's conversation screen lists when it opens.
     */
    public synchronized List<Message> messagesOf(Conversation.ConversationType type, String targetId) {
        List<Message> kept = currentUserId == null ? null
                : messages.get(currentUserId + "/" + type.name() + ":" + targetId);
        return kept == null ? new ArrayList<Message>() : new ArrayList<>(kept);
    }

    /** The connected user's conversations of the given types (all types when none are given). */
    public void getConversationList(final ResultCallback<List<Conversation>> callback,
                                    Conversation.ConversationType... types) {
        final List<Conversation> result = conversationsOf(types);
        if (callback == null) {
            return;
        }
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    /** The number of unread messages in the conversations of the given types. */
    public void getUnreadCount(final ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        int count = 0;
        synchronized (this) {
            for (Conversation conversation : conversationsOf(types)) {
                count += conversation.getUnreadMessageCount();
            }
        }
        if (callback == null) {
            return;
        }
        final int total = count;
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(total);
            }
        });
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          final ResultCallback<Boolean> callback) {
        synchronized (this) {
            for (Conversation conversation : conversationsOf(type)) {
                if (conversation.getTargetId() != null && conversation.getTargetId().equals(targetId)) {
                    conversation.setUnreadMessageCount(0);
                }
            }
        }
        if (callback == null) {
            return;
        }
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(true);
            }
        });
    }
}
