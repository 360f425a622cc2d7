// Stand-in for RongCloud IMKit 2.x ConversationListAdapter, in-process, for running under Robolectric.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * The rows of the conversation list. They come from the registered conversation provider; without
 * one a row is a TextView with the title (or the target id when there is no title).
 */
public class ConversationListAdapter extends BaseAdapter {
    private final Context context;
    private final List<UIConversation> conversations = new ArrayList<>();
    /** Which provider made a row, so that a row is only reused for the same provider. */
    private final Map<View, Object> rowProviders = new WeakHashMap<>();

    public ConversationListAdapter(Context context) {
        this.context = context;
    }

    public void addCollection(Collection<UIConversation> items) {
        conversations.addAll(items);
    }

    public void clear() {
        conversations.clear();
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        UIConversation conversation = conversations.get(position);
        IContainerItemProvider.ConversationProvider<UIConversation> provider =
                (IContainerItemProvider.ConversationProvider<UIConversation>) RongContext.getInstance().getConversationTemplate();
        if (provider == null) {
            TextView view = convertView instanceof TextView && !rowProviders.containsKey(convertView)
                    ? (TextView) convertView : new TextView(context);
            String title = conversation.getUIConversationTitle();
            view.setText(title == null || title.isEmpty() ? conversation.getConversationTargetId() : title);
            return view;
        }
        View view = convertView != null && rowProviders.get(convertView) == provider
                ? convertView : provider.newView(context, parent);
        rowProviders.put(view, provider);
        provider.bindView(view, position, conversation);
        return view;
    }
}
