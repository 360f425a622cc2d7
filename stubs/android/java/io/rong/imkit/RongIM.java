// Stand-in for RongCloud IMKit 2.x RongIM, in-process, for running under Robolectric.
package io.rong.imkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.agora.rtc.MainThread;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * The IM kit entry point, over the in-process {@link RongIMClient}. It keeps the registered
 * message types and providers, the user info cache and the unread observers; an observer hears
 * the current count when added and again after a message arrives or unread marks are cleared.
 * startConversation opens the conversation screen with an ACTION_VIEW intent for
 * rong://{package}/conversation/{type}?targetId=..&title=.. limited to this app's package.
 */
public class RongIM {
    private static final RongIM INSTANCE = new RongIM();

    private static String appKey;
    private static boolean enablePush;
    private static volatile RongIMClient.OnReceiveMessageListener receiveListener;
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static final Set<Class<? extends MessageContent>> messageTypes = new LinkedHashSet<>();

    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private final List<UnreadObserver> unreadObservers = new ArrayList<>();
    private boolean messageAttachedUserInfo;

    static {
        // every received message passes here, so that open screens and the unread observers hear of it
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                RongIMClient.OnReceiveMessageListener listener = receiveListener;
                boolean handled = listener != null && listener.onReceived(message, left);
                io.rong.imkit.fragment.ConversationFragment.showReceived(message);
                io.rong.imkit.fragment.ConversationListFragment.reloadOpen();
                INSTANCE.notifyUnreadObservers();
                return handled;
            }
        });
    }

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    /** Each method returns true when it handled the event itself. */
    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }

    /**
     * RongIM uses the app key to reach the app's account on the RongCloud service. Here the key
     * and the push flag are only stored, and nothing in this class reads them.
     */
    public static void init(Context context, String appKey, boolean enablePush) {
        synchronized (INSTANCE) {
            RongIM.appKey = appKey;
            RongIM.enablePush = enablePush;
        }
        RongContext.init(context);
    }

    /**
     * The connect goes to the in-process RongIMClient, with no RongCloud server behind it.
     */
    public static void connect(String token, RongIMClient.ConnectCallbackEx callback) {
        RongIMClient.connect(token, callback);
        // after a connect the kit counts the connected user's unread messages for its observers
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                INSTANCE.notifyUnreadObservers();
            }
        });
    }

    /**
     * The provider and the cache flag are stored but never called or read in this class. RongIM
     * asks the provider for the user info it shows.
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        synchronized (INSTANCE) {
            userInfoProvider = provider;
            cacheUserInfo = isCacheUserInfo;
        }
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        RongContext.getInstance().setConversationListBehaviorListener(listener);
    }

    /**
     * The class is only added to a set that nothing here reads. RongIM registers it with its IM
     * library, so messages of that type can be sent and decoded.
     */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        synchronized (INSTANCE) {
            if (type != null) {
                messageTypes.add(type);
            }
        }
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public void registerConversationTemplate(IContainerItemProvider.ConversationProvider<?> provider) {
        RongContext.getInstance().setConversationTemplate(provider);
    }

    /**
     * Stored only. No message in this stub carries user info because of this flag.
     */
    public synchronized void setMessageAttachedUserInfo(boolean attached) {
        messageAttachedUserInfo = attached;
    }

    /**
     * Entries go into a cache that nothing in this class reads back.
     */
    public synchronized void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null && userInfo.getUserId() != null) {
            userInfoCache.put(userInfo.getUserId(), userInfo);
        }
    }

    public void startConversation(Context context, Conversation.ConversationType conversationType,
                                  String targetId, String title, Bundle bundle) {
        if (context == null || conversationType == null || targetId == null || targetId.isEmpty()) {
            return;
        }
        Uri.Builder builder = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(conversationType.getName())
                .appendQueryParameter("targetId", targetId);
        if (title != null) {
            builder.appendQueryParameter("title", title);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        intent.setPackage(context.getPackageName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no conversation screen in this build
        }
    }

    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback,
                                    Conversation.ConversationType... types) {
        RongIMClient.getInstance().getConversationList(callback, types);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, callback);
        io.rong.imkit.fragment.ConversationListFragment.reloadOpen();
        notifyUnreadObservers();
    }

    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer,
                                                     Conversation.ConversationType... types) {
        if (observer == null) {
            return;
        }
        UnreadObserver entry = new UnreadObserver(observer, types);
        synchronized (this) {
            unreadObservers.add(entry);
        }
        entry.refresh();
    }

    private void notifyUnreadObservers() {
        List<UnreadObserver> observers;
        synchronized (this) {
            observers = new ArrayList<>(unreadObservers);
        }
        for (UnreadObserver observer : observers) {
            observer.refresh();
        }
    }

    private static final class UnreadObserver {
        final IUnReadMessageObserver observer;
        final Conversation.ConversationType[] types;

        UnreadObserver(IUnReadMessageObserver observer, Conversation.ConversationType[] types) {
            this.observer = observer;
            this.types = types == null ? new Conversation.ConversationType[0] : types.clone();
        }

        void refresh() {
            RongIMClient.getInstance().getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer count) {
                    observer.onCountChanged(count == null ? 0 : count);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            }, types);
        }
    }
}
