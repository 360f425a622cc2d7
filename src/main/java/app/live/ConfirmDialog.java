package app.live;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velmenia.live.R;

/**
 * A dialog with a title, a message and a cancel and a confirm button. Tapping a button calls the
 * listener given with the texts, which decides whether the dialog closes; with no listener the
 * dialog just closes. Builder makes the same kind of prompt through AlertDialog.
 */
public class ConfirmDialog extends Dialog {
    private final TextView titleView;
    private final TextView contentView;
    private final TextView cancelView;
    private final TextView confirmView;
    private Listener listener;

    public ConfirmDialog(Context context) {
        this(context, true);
    }

    /**
     * cancelable decides whether back or a tap outside closes the dialog without a button.
     */
    public ConfirmDialog(Context context, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        titleView = findViewById(R.id.confirm_title);
        contentView = findViewById(R.id.confirm_content);
        cancelView = findViewById(R.id.confirm_cancel);
        confirmView = findViewById(R.id.confirm_ok);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeClick(ConfirmDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveClick(ConfirmDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * A dialog with both buttons, not shown yet. Empty button texts fall back to Cancel and Confirm.
     */
    public static ConfirmDialog create(Context context, Listener listener, CharSequence title,
                                       CharSequence content, CharSequence confirmText, CharSequence cancelText) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.bind(title, content, cancelText, confirmText, listener, false);
        return dialog;
    }

    /**
     * The same without a title, with the listener last.
     */
    public static ConfirmDialog create(Context context, CharSequence content, CharSequence confirmText,
                                       CharSequence cancelText, Listener listener) {
        return create(context, listener, null, content, confirmText, cancelText);
    }

    /**
     * Shows title, content and both buttons. Empty button texts fall back to Cancel and Confirm.
     */
    public void show(CharSequence title, CharSequence content, CharSequence cancelText,
                     CharSequence confirmText, Listener listener) {
        bind(title, content, cancelText, confirmText, listener, false);
        show();
    }

    /**
     * Shows a message with both buttons and no title.
     */
    public void show(CharSequence content, CharSequence cancelText, CharSequence confirmText, Listener listener) {
        show(null, content, cancelText, confirmText, listener);
    }

    /**
     * Shows a titled message with the default Cancel and Confirm buttons.
     */
    public void showTip(CharSequence title, CharSequence content, Listener listener) {
        show(title, content, null, null, listener);
    }

    /**
     * Like show, but an empty cancel text leaves the dialog with the confirm button alone.
     */
    public void showDialog(CharSequence title, CharSequence content, CharSequence cancelText,
                           CharSequence confirmText, Listener listener) {
        bind(title, content, cancelText, confirmText, listener, true);
        show();
    }

    /**
     * Sets the texts and the listener without showing the dialog.
     */
    void bind(CharSequence title, CharSequence content, CharSequence cancelText,
                      CharSequence confirmText, Listener listener, boolean hideEmptyCancel) {
        this.listener = listener;
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        contentView.setText(content);
        contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        boolean noCancel = TextUtils.isEmpty(cancelText);
        cancelView.setText(noCancel ? getContext().getString(R.string.cancel) : cancelText);
        cancelView.setVisibility(noCancel && hideEmptyCancel ? View.GONE : View.VISIBLE);
        confirmView.setText(TextUtils.isEmpty(confirmText) ? getContext().getString(R.string.confirm) : confirmText);
    }

    /**
     * What the buttons call. The confirm button calls onPositiveClick and the cancel button
     * onNegativeClick; each hands on to the next name down to the one without arguments, so an
     * implementation overrides whichever of them it needs.
     */
    public interface Listener {
        default void onPositiveClick(DialogInterface dialog) {
            onPositive(dialog);
        }

        default void onPositive(DialogInterface dialog) {
            onConfirmClick(dialog);
        }

        default void onConfirmClick(DialogInterface dialog) {
            onConfirm(dialog);
        }

        default void onConfirm(DialogInterface dialog) {
            onConfirm();
        }

        default void onConfirm() {
        }

        default void onNegativeClick(DialogInterface dialog) {
            onNegative(dialog);
        }

        default void onNegative(DialogInterface dialog) {
            onCancelClick(dialog);
        }

        default void onCancelClick(DialogInterface dialog) {
            onCancel(dialog);
        }

        default void onCancel(DialogInterface dialog) {
            onCancel();
        }

        default void onCancel() {
        }
    }

    public interface Callback extends Listener {
    }

    public interface OnButtonClickListener extends Listener {
    }

    public interface OnDialogClickListener extends Listener {
    }

    /** A listener given to Builder.setOnConfirmListener. */
    public interface OnConfirmListener extends Listener {
    }

    /**
     * A prompt built step by step (title, message, buttons with their click listeners).
     */
    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        /** The message below the title. */
        public Builder setContent(CharSequence content) {
            setMessage(content);
            return this;
        }

        /**
         * Adds Cancel and Confirm buttons; Confirm calls the listener's onPositiveClick (and so
         * onConfirm), Cancel its onNegativeClick. Either button closes the dialog.
         */
        public Builder setOnConfirmListener(final Listener listener) {
            setNegativeButton(R.string.cancel, (dialog, which) -> listener.onNegativeClick(dialog));
            setPositiveButton(R.string.confirm, (dialog, which) -> listener.onPositiveClick(dialog));
            return this;
        }
    }
}
