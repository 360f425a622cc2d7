// Stand-in for RongCloud IMKit 2.x TextMessageItemProvider, in-process, for running under Robolectric.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** Renders a text message; the item view is a TextView holding the text, in a bubble per direction. */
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
            bubble((TextView) view, message != null && message.getMessageDirection() == Message.MessageDirection.SEND);
        }
    }

    /** The kit's bubble: a received text in a dark one on the left, a sent text in a light one on the right. */
    private static void bubble(TextView view, boolean sent) {
        float dp = view.getResources().getDisplayMetrics().density;
        int far = (int) (64 * dp), near = (int) (8 * dp), gap = (int) (4 * dp), pad = (int) (12 * dp);
        int left = sent ? far : near, right = sent ? near : far;
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(12 * dp);
        shape.setColor(sent ? 0xFFDCEDC8 : 0xFF455A64);
        view.setBackground(new InsetDrawable(shape, left, gap, right, gap));
        view.setPadding(left + pad, gap + pad / 2, right + pad, gap + pad / 2);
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
