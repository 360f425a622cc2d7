package app.live;

import android.app.Activity;

/**
 * Object a web page reaches through WebView.addJavascriptInterface; it keeps the activity that
 * hosts the page.
 */
public class ActivityJsBridge {
    public final Activity activity;

    public ActivityJsBridge(Activity activity) {
        this.activity = activity;
    }
}
