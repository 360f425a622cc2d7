package app.live;

/**
 * A text view whose text can be set from a string resource id or from a plain string.
 */
public interface LocalizedText {

    void setTextById(int resId);

    void setTextWithString(String str);
}
