// Stand-in for RongCloud IMKit 2.x IContainerItemProvider, in-process, for running under Robolectric.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

/** Makes and fills the item view of a list entry. */
public interface IContainerItemProvider<T> {
    View newView(Context context, ViewGroup group);

    void bindView(View view, int position, T data);

    /**
     * Renders one message content type in a conversation screen; its ProviderTag names the type.
     */
    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider<UIMessage> {
        @Override
        @SuppressWarnings("unchecked")
        public final void bindView(View view, int position, UIMessage data) {
            bindView(view, position, (T) data.getContent(), data);
        }

        public abstract void bindView(View view, int position, T content, UIMessage message);

        /** A one-line summary of the content, as shown in the conversation list. */
        public abstract Spannable getContentSummary(T data);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);
    }

    /** Renders the entries of the conversation list. */
    interface ConversationProvider<T extends UIConversation> extends IContainerItemProvider<T> {
    }
}
