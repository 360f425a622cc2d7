package app.live;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Counts a showing of the rating dialog in the app's analytics.
 */
public final class ExposureReporter {
    private ExposureReporter() {
    }

    public static void report(Context context) {
        MobclickAgent.onEvent(context, "ScorePopShow");
    }
}
