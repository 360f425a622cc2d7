/*
 * A non-focusable, undimmed dialog that plays a frame animation from its layout's image view while
 * shown and stops it on cancel. Each time the dialog goes from hidden to shown, show looks up the
 * view and starts the animation; type 1 swaps in anim_list_loading first.
 */
package app.live;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.velmenia.live.R;

public class LoadingDialog extends Dialog {

    public ImageView imageView;

    public AnimationDrawable animationDrawable;

    // 1 = use the anim_list_loading animation
    public int type = 0;

    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialog);
        setCanceledOnTouchOutside(false);
    }

    public LoadingDialog(Context context, int type) {
        super(context, R.style.loadingDialog);
        this.type = type;
    }

    public static LoadingDialog create(Context context) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        return loadingDialog;
    }

    public static LoadingDialog create(Context context, int type) {
        LoadingDialog loadingDialog = new LoadingDialog(context, type);
        return loadingDialog;
    }

    @Override
    public void cancel() {
        // Does nothing when the dialog is hidden; the animation is stopped only after a visible
        // dialog is cancelled.
        if (isShowing()) {
            super.cancel();
            if (imageView != null && animationDrawable != null)
                animationDrawable.stop();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_liveroom_loading_view);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // This assigns rather than ORs, so it replaces every flag already on the window with
        // FLAG_NOT_FOCUSABLE and the dialog does not take input focus.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        window.setAttributes(lp);
        window.setDimAmount(0f);
        // Set here for both constructors, including the typed one that does not set it itself.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        try {
            if (!isShowing()) {
                super.show();
                // The lookup must come after super.show, because the content view is set in
                // onCreate, which Dialog runs during the first show.
                imageView = findViewById(R.id.widget_loading_dialog_imageview);
                if (type == 1) {
                    imageView.setImageResource(R.drawable.anim_list_loading);
                }
                // Without type 1 the layout's own drawable must be an AnimationDrawable. A failed
                // cast or a missing view goes to the catch below, which prints and swallows it, so
                // show never throws.
                animationDrawable = (AnimationDrawable) imageView.getDrawable();
                animationDrawable.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
