// Stand-in for RongCloud IMKit 2.x RongExtension, in-process, for running under Robolectric.
package io.rong.imkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The input bar below a conversation. The conversation fragment puts a text field and a send
 * button in it.
 */
public class RongExtension extends LinearLayout {
    public RongExtension(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
