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

    /** The confirm of a Builder's tip, with the dialog that showed it. */
    public interface OnConfirmListener {
        void onConfirm(TipDialog dialog);
    }

    /** A tip about a member (the message; their picture is not shown) with a confirm. */
    public static class Builder {
        private final Context context;
        private OnConfirmListener listener;
        private CharSequence content;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(OnConfirmListener listener, String picture, CharSequence content) {
            this.listener = listener;
            this.content = content;
            return this;
        }

        public TipDialog show() {
            final TipDialog dialog = new TipDialog(context);
            dialog.showTip(null, content, new ConfirmDialog.Listener() {
                @Override
                public void onConfirm() {
                    if (listener != null) listener.onConfirm(dialog);
                }
            });
            return dialog;
        }
    }
}
