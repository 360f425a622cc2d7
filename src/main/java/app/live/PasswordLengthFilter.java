/*
 * An InputFilter that caps text at maxLength characters and toasts password_limit when nothing
 * more fits.
 */
package app.live;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.velmenia.live.R;

public class PasswordLengthFilter implements InputFilter {

    public final int maxLength;
    public Context context;

    public PasswordLengthFilter(int maxLength, Context context) {
        this.maxLength = maxLength;
        this.context = context;
    }

    @Override
    public CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int start2, int end2) {

        // 计算剩余长度
        int keep = maxLength - (spanned.length() - (end2 - start2));

        // keep is maxLength minus the text that survives the edit. With maxLength 16, 14 existing
        // chars and nothing selected, pasting five chars gives keep 2, so only the first two are
        // inserted.
        if (keep <= 0) {
            ToastUtil.show(context.getResources().getString(R.string.password_limit));
            return "";
        } else if (keep >= end - start) {
            return null; // keep original
        } else {
            keep += start;
            // Backs off one char rather than split a surrogate pair; if that leaves nothing, the
            // insertion is dropped.
            if (Character.isHighSurrogate(charSequence.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    return "";
                }
            }
            return charSequence.subSequence(start, keep);
        }
    }
}
