package app.live;

import android.content.Context;

/**
 * A ConfirmDialog whose two buttons are reported as left (the cancel button) and right (the
 * confirm button).
 */
public class TipDialog extends ConfirmDialog {

    public TipDialog(Context context) {
        super(context);
    }

    public interface OnButtonClickListener extends ConfirmDialog.Listener {
        void onLeftClick();

        void onRightClick();

        @Override
        default void onCancel() {
            onLeftClick();
        }

        @Override
        default void onConfirm() {
            onRightClick();
        }
    }
}
