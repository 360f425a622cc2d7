package app.live;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Rows of the private conversation list: the partner's name as the list loaded it (set from the
 * server's member list), or the conversation's target id while it has none.
 */
public class ConversationTemplateProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    @Override
    public void bindView(View view, int position, UIConversation data) {
        String title = data.getUIConversationTitle();
        ((TextView) view).setText(title == null || title.isEmpty() ? data.getConversationTargetId() : title);
    }
}
