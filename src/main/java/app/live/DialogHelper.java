package app.live;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velmenia.live.R;

/**
 * Ready-made dialogs, returned unshown, for the screens that pop up a prompt: the confirm prompts
 * are ConfirmDialogs, and their listeners are ConfirmDialog listeners under the names the callers
 * use.
 */
public final class DialogHelper {
    private DialogHelper() {
    }

    /**
     * A message with one OK button that closes it.
     */
    public static Dialog showMessageDialog(Context context, String message) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.bind(null, message, null, context.getString(R.string.ok), null, true);
        return dialog;
    }

    /**
     * The signed-out notice: a message with one OK button that cannot be dismissed otherwise; OK
     * ends the session, which returns the app to the login screen.
     */
    public static Dialog showDialog(Context context, String message) {
        ConfirmDialog dialog = new ConfirmDialog(context, false);
        dialog.bind(null, message, null, context.getString(R.string.ok), new ConfirmDialog.Listener() {
            @Override
            public void onConfirm(DialogInterface d) {
                d.dismiss();
                SessionManager.logout();
            }
        }, true);
        return dialog;
    }

    /**
     * The generic error notice, with one OK button.
     */
    public static Dialog showDefaultDialog(Context context) {
        return showMessageDialog(context, context.getString(R.string.system_error));
    }

    /**
     * A message with a confirm and a cancel button (the default texts), both reported to listener.
     */
    public static Dialog showConfirmDialog(Context context, String message, String confirmText, ButtonListener listener) {
        return ConfirmDialog.create(context, message, confirmText, null, listener);
    }

    public static Dialog createConfirmDialog(Context context, OnDialogButtonClickListener listener, String title,
                                             String content, String confirmText, String cancelText) {
        return ConfirmDialog.create(context, listener, title, content, confirmText, cancelText);
    }

    public static Dialog confirm(Context context, ConfirmListener listener, String title, String content,
                                 String confirmText, String cancelText) {
        return ConfirmDialog.create(context, listener, title, content, confirmText, cancelText);
    }

    public interface ButtonListener extends ConfirmDialog.Listener {
    }

    public interface ConfirmListener extends ConfirmDialog.Listener {
    }

    public interface OnDialogButtonClickListener extends ConfirmDialog.Listener {
    }
}
