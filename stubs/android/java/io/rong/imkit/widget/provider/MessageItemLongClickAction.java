// Stand-in for RongCloud IMKit 2.x MessageItemLongClickAction, in-process, for running under Robolectric.
package io.rong.imkit.widget.provider;

import android.content.Context;

import io.rong.imkit.model.UIMessage;

/** An entry of the menu a long click on a message opens; built with {@link Builder}. */
public class MessageItemLongClickAction {
    public interface MessageItemLongClickListener {
        boolean onMessageItemLongClick(Context context, UIMessage message);
    }

    /** Whether the action is offered for a message. */
    public interface Filter {
        boolean filter(UIMessage message);
    }

    private final String title;
    private final MessageItemLongClickListener listener;
    private final Filter filter;

    private MessageItemLongClickAction(Builder builder) {
        title = builder.title;
        listener = builder.listener;
        filter = builder.filter;
    }

    @Override
    public String toString() {
        return "MessageItemLongClickAction{" + title + "}";
    }

    public static class Builder {
        private String title;
        private MessageItemLongClickListener listener;
        private Filter filter;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder actionListener(MessageItemLongClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder showFilter(Filter filter) {
            this.filter = filter;
            return this;
        }

        public MessageItemLongClickAction build() {
            return new MessageItemLongClickAction(this);
        }
    }
}
