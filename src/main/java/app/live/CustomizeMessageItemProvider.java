package app.live;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmenia.live.business.letter.custom.CustomizeMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

/**
 * Chat bubbles of the app's own text message (CustomizeMessage): its content, in black when sent
 * and in white when received, the same as plain text bubbles.
 */
@ProviderTag(messageContent = CustomizeMessage.class, showReadState = true)
public class CustomizeMessageItemProvider extends IContainerItemProvider.MessageProvider<CustomizeMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return new TextView(context);
    }

    @Override
    public void bindView(View view, int position, CustomizeMessage content, UIMessage message) {
        TextView textView = (TextView) view;
        textView.setText(content == null ? null : content.getContent());
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            textView.setTextColor(0xFF000000);
        } else {
            textView.setTextColor(0xFFFFFFFF);
        }
    }

    @Override
    public Spannable getContentSummary(CustomizeMessage data) {
        String text = data == null ? null : data.getContent();
        return new SpannableString(text == null ? "" : text);
    }

    @Override
    public void onItemClick(View view, int position, CustomizeMessage content, UIMessage message) {
    }
}
