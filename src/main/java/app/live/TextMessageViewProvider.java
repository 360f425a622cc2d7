/*
 * Binds text chat messages through the base text item provider, then colours the text black for
 * messages sent from this side and white for all others.
 */
package app.live;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@ProviderTag(
        messageContent = TextMessage.class,
        showReadState = true
)
public class TextMessageViewProvider extends TextMessageItemProvider {

    public void bindView(View v, int position, TextMessage content, UIMessage message) {
        super.bindView(v, position, content, message);
        // The cast expects the view bound by the base provider to be a TextView itself; any other
        // view type throws ClassCastException here.
        TextView textView = (TextView)v;
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            textView.setTextColor(Color.BLACK);
        } else {
            textView.setTextColor(Color.WHITE);
        }

    }
}
