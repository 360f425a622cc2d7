package app.live;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press effect for buttons: the view shrinks and dims a little while a finger is down on it and
 * comes back when it lifts or the touch is cancelled. It never consumes the event, so clicks still
 * reach the view's click listener.
 */
public class ButtonTouchListener implements View.OnTouchListener {
    private static final float PRESSED_SCALE = 0.95f;
    private static final float PRESSED_ALPHA = 0.8f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A disabled view shows no press, as it will not take the click either.
                if (v.isEnabled()) {
                    v.setScaleX(PRESSED_SCALE);
                    v.setScaleY(PRESSED_SCALE);
                    v.setAlpha(PRESSED_ALPHA);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setScaleX(1f);
                v.setScaleY(1f);
                v.setAlpha(1f);
                break;
            default:
                break;
        }
        return false;
    }
}
