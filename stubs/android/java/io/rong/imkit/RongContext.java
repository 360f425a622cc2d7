// Stand-in for RongCloud IMKit 2.x RongContext, in-process, for running under Robolectric.
package io.rong.imkit;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

/**
 * The IM kit's shared state: the application context, the item providers registered through
 * RongIM, and the conversation list listener. The registry works before init as well.
 */
public class RongContext {
    private static final RongContext INSTANCE = new RongContext();

    private Context context;
    private final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> messageTemplates = new HashMap<>();
    private IContainerItemProvider.ConversationProvider<?> conversationTemplate;
    private RongIM.ConversationListBehaviorListener conversationListBehaviorListener;

    private RongContext() {
    }

    public static void init(Context context) {
        synchronized (INSTANCE) {
            if (INSTANCE.context == null && context != null) {
                Context app = context.getApplicationContext();
                INSTANCE.context = app != null ? app : context;
            }
        }
    }

    public static RongContext getInstance() {
        return INSTANCE;
    }

    synchronized Context getContext() {
        return context;
    }

    /** Registers a provider under the content class its ProviderTag names; untagged ones are ignored. */
    synchronized void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        if (provider == null) {
            return;
        }
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag != null) {
            messageTemplates.put(tag.messageContent(), provider);
        }
    }

    /** The provider registered for a content class, or for its nearest registered superclass. */
    public synchronized IContainerItemProvider.MessageProvider<?> getMessageTemplate(Class<? extends MessageContent> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            IContainerItemProvider.MessageProvider<?> provider = messageTemplates.get(c);
            if (provider != null) {
                return provider;
            }
        }
        return null;
    }

    synchronized void setConversationTemplate(IContainerItemProvider.ConversationProvider<?> provider) {
        conversationTemplate = provider;
    }

    public synchronized IContainerItemProvider.ConversationProvider<?> getConversationTemplate() {
        return conversationTemplate;
    }

    synchronized void setConversationListBehaviorListener(RongIM.ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public synchronized RongIM.ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }
}
