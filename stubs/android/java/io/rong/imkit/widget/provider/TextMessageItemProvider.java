// Stand-in for RongCloud IMKit 2.x TextMessageItemProvider, in-process, for running under Robolectric.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.TextMessage;

/** Renders a text message; the item view is a TextView holding the text. */
@ProviderTag(messageContent = TextMessage.class)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {
    @Override
    public View newView(Context context, ViewGroup group) {
        return new TextView(context);
    }

    @Override
    public void bindView(View view, int position, TextMessage content, UIMessage message) {
        if (view instanceof TextView) {
            ((TextView) view).setText(content == null ? null : content.getContent());
        }
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {
        String text = data == null ? null : data.getContent();
        return new SpannableString(text == null ? "" : text);
    }

    @Override
    public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
    }
}
