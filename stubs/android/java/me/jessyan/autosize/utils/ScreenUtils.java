// Stand-in for AndroidAutoSize's ScreenUtils (me.jessyan:autosize 1.2.x), which no registry here
// serves: screen measurements read from the display.
package me.jessyan.autosize.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    private ScreenUtils() {
        throw new IllegalStateException("you can't instantiate me!");
    }

    public static int getStatusBarHeight() {
        int result = 0;
        int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = Resources.getSystem().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /** The usable screen size in px: {width, height}. */
    public static int[] getScreenSize(Context context) {
        int[] size = new int[2];
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (w != null) {
            Point point = new Point();
            // getSize gives the size without system decorations, whereas the library's ScreenUtils
            // reads the real display size, bars included, on newer Android.
            w.getDefaultDisplay().getSize(point);
            size[0] = point.x;
            size[1] = point.y;
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            size[0] = metrics.widthPixels;
            size[1] = metrics.heightPixels;
        }
        return size;
    }
}
