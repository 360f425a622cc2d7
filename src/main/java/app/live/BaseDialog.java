package app.live;

import android.app.Activity;
import android.app.Dialog;

import com.velmenia.live.R;

/**
 * A dialog of the BaseDialog style shown over an activity; from names the place that opened it.
 */
public class BaseDialog extends Dialog {
    public final String from;

    public BaseDialog(Activity context, String from) {
        super(context, R.style.BaseDialog);
        this.from = from;
    }
}
