/*
 * A text view that, when inflated from XML, reads the raw android:text and android:hint attribute
 * values and tries to parse each as a numeric resource id.
 */
package dotc.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.live.LocalizedText;

@Deprecated
public class TextLanguageView extends AppCompatTextView implements LocalizedText {

    public TextLanguageView(Context context) {
        super(context);
        applyAttributes(null);
    }

    public TextLanguageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public TextLanguageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    public final void applyAttributes(AttributeSet attrs) {
        // The single-argument constructor passes null, so views created in code skip attribute
        // parsing.
        if (attrs != null) {
            String str = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");

            if (str != null && str.length() >= 2) {
                // The first character is dropped before parsing, since a resource reference's raw
                // value starts with '@'. For example, "@123" gives 123, while a literal such as
                // "Hi" becomes "i" and parses to -1.
                int resId = parseInt(str.substring(1, str.length()));
            }

            String hint = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");
            if (hint != null && hint.length() >= 2) {
                int resId = parseInt(hint.substring(1, hint.length()));
            }
        }
    }

    /**
     * Returns -1 instead of throwing for any text that is not a decimal integer, including an
     * empty string.
     */
    public int parseInt(String value) {
        try {
            return Integer.valueOf(value);
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    public void setTextById(int resId) {
        setText(resId);
    }

    public void setTextWithString(String str) {
        setText(str);
    }
}
