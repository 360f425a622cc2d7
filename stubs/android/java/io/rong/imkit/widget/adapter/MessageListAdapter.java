// Stand-in for RongCloud IMKit 2.x MessageListAdapter, in-process, for running under Robolectric.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * The messages of a conversation screen. Each row comes from the provider registered for the
 * message's content class; without one the row is a TextView showing the content.
 */
public class MessageListAdapter extends BaseAdapter {
    private final Context context;
    private final List<UIMessage> messages = new ArrayList<>();
    /** Which provider made a row, so that a row is only reused for the same provider. */
    private final Map<View, IContainerItemProvider.MessageProvider<?>> rowProviders = new WeakHashMap<>();

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void add(UIMessage message) {
        messages.add(message);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UIMessage message = messages.get(position);
        IContainerItemProvider.MessageProvider<?> provider = message.getContent() == null
                ? null : RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
        if (provider == null) {
            TextView view = convertView instanceof TextView && !rowProviders.containsKey(convertView)
                    ? (TextView) convertView : new TextView(context);
            view.setText(String.valueOf(message.getContent()));
            return view;
        }
        View view = convertView != null && rowProviders.get(convertView) == provider
                ? convertView : provider.newView(context, parent);
        rowProviders.put(view, provider);
        provider.bindView(view, position, message);
        return view;
    }
}
