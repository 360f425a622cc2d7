/*
 * Modal loading dialog that plays a frame animation from its layout while it is shown and stops
 * the animation on cancel.
 */
package app.live;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.velmenia.live.R;

public class LoadingDialog2 extends Dialog {

    public ImageView        progressBar;

    public AnimationDrawable animation;

    public LoadingDialog2(Context context) {
        super(context, R.style.loadingDialog);
        // Touches outside the dialog do not cancel it.
        setCanceledOnTouchOutside(false);
    }

    public static LoadingDialog2 create(Context context) {
        LoadingDialog2 dialog = new LoadingDialog2(context);
        return dialog;
    }

    @Override
    public void cancel() {
        // Repeated cancels are ignored, and the animation is stopped only if show has already
        // fetched it.
        if (isShowing()) {
            super.cancel();
            if (progressBar != null && animation != null) {
                animation.stop();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_loadingdialog);

    }

    @Override
    public void show() {
        if (!isShowing()) {
            super.show();

            // Looked up after super.show because the first show runs onCreate, which sets the
            // content view; the image's drawable must be an AnimationDrawable or the cast fails.
            progressBar = (ImageView) findViewById(R.id.loading_progress_bar);
            animation = (AnimationDrawable) progressBar.getDrawable();
            animation.start();

        }
    }
}
