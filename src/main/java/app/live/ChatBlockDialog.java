/*
 * Builds a menu dialog in code: an optional title row, a block or unblock row whose text follows
 * blackFlag, an optional share row and a cancel row. Tapping the block row dismisses the dialog
 * and sends the opposite of blackFlag to the server through setBlocked; only a reply with errcode
 * 0 changes the flag and calls the listeners. The dialog's show, dismiss and cancel are passed on
 * to Listener, and the request is bound to lifecycleSource.
 */
package app.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmenia.live.R;
import com.velmenia.live.data.been.ApiResult;

import live.ApiParams;

/**
 * The menu a chat partner's or member's screen opens: block or unblock the member (by the state
 * given and kept through setBlackFlag), share (when asked for) and cancel. Blocking and unblocking
 * go to the server; on success the flag flips and the listeners hear of it.
 */
public class ChatBlockDialog extends Dialog {

    /** Told of the dialog's life and of block changes (a chat screen). */
    public interface Listener {
        /**
         * Called after the server accepted a block; by then the dialog has already been dismissed.
         */
        void onBlacklistSuccess();

        void onRemoveBlacklistSuccess();

        void onDialogShow();

        void onDialogDismiss();

        void onDialogCancel();
    }

    /** Told when the member has been blocked or unblocked (a profile screen). */
    public interface BlockListener {
        /**
         * Called after this user's block request succeeded, and onBlockCleared after an unblock;
         * this happens whether or not a Listener is set.
         */
        void onBlockedByOther();

        void onBlockCleared();
    }

    /** Told when the user chose to share. */
    public interface ShareListener {
        void onShareRequested();
    }

    private final Activity activity;
    /**
     * Passed to RxTransformers.bindLifecycle for the block request.
     */
    private final ActivityLifecycleSource lifecycleSource;
    private final String memberId;
    private final String title;
    private final String blackType;
    private final String roomNo;
    private final boolean shareEnabled;
    /**
     * Whether the member is blocked now; it picks the row's text and which request the next tap
     * sends.
     */
    private boolean blackFlag;

    private Listener listener;
    private BlockListener blockListener;
    private ShareListener shareListener;
    /**
     * Kept so that updateBlockItem can relabel the row after it is built.
     */
    private TextView blockItem;

    private ChatBlockDialog(Activity activity, ActivityLifecycleSource lifecycleSource, String memberId,
                            String title, String blackType, String roomNo, boolean blackFlag,
                            boolean shareEnabled) {
        super(activity);
        this.activity = activity;
        this.lifecycleSource = lifecycleSource;
        this.memberId = memberId;
        this.title = title;
        this.blackType = blackType;
        this.roomNo = roomNo;
        this.blackFlag = blackFlag;
        this.shareEnabled = shareEnabled;
        buildViews();
    }

    /**
     * Same as create, with the share row left off.
     */
    public static ChatBlockDialog newInstance(Activity activity, ActivityLifecycleSource lifecycleSource,
                                              String memberId, String title, String blackType,
                                              String roomNo, boolean blackFlag) {
        return new ChatBlockDialog(activity, lifecycleSource, memberId, title, blackType, roomNo, blackFlag, false);
    }

    /**
     * shareEnabled adds the share row, which is the only place the share listener is called.
     */
    public static ChatBlockDialog create(Activity activity, ActivityLifecycleSource lifecycleSource,
                                         String memberId, String title, String blackType, String roomNo,
                                         boolean blackFlag, boolean shareEnabled) {
        return new ChatBlockDialog(activity, lifecycleSource, memberId, title, blackType, roomNo, blackFlag, shareEnabled);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setBlockListener(BlockListener blockListener) {
        this.blockListener = blockListener;
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Changes only the local state and the row's text; no request is sent.
     */
    public void setBlackFlag(boolean blackFlag) {
        this.blackFlag = blackFlag;
        updateBlockItem();
    }

    public void showDialog() {
        show();
    }

    private void buildViews() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // A null or empty title leaves the title row out; when it is shown, it is disabled and has
        // no click listener.
        if (title != null && !title.isEmpty()) {
            TextView titleView = item(title);
            titleView.setEnabled(false);
            root.addView(titleView);
        }
        blockItem = item("");
        blockItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first fires onDialogDismiss before the request leaves, so the answer
                // arrives after the dialog has closed.
                dismiss();
                setBlocked(!blackFlag);
            }
        });
        root.addView(blockItem);
        updateBlockItem();
        if (shareEnabled) {
            TextView shareItem = item(getContext().getString(R.string.share));
            shareItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (shareListener != null) {
                        shareListener.onShareRequested();
                    }
                }
            });
            root.addView(shareItem);
        }
        TextView cancelItem = item(getContext().getString(R.string.cancel));
        cancelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() calls onDialogCancel and then dismisses, so Listener hears both; the
                // share and block rows only dismiss.
                cancel();
            }
        });
        root.addView(cancelItem);
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDialogShow();
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDialogDismiss();
                }
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDialogCancel();
                }
            }
        });
    }

    private TextView item(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // 14 dp in pixels: at density 2.0 each side gets 28 px, and the cast drops any fraction,
        // so 2.625 gives 36.
        int padding = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private void updateBlockItem() {
        if (blockItem != null) {
            // Does nothing until buildViews has created the row.
            blockItem.setText(getContext().getString(blackFlag ? R.string.letter_unblock : R.string.block));
        }
    }

    /** Blocks (or, with false, unblocks) the member; the dialog and its listeners follow the answer. */
    private void setBlocked(final boolean blocked) {
        // Block and unblock send the same request body; only the endpoint differs.
        ApiRequest request = ApiParams.getInstance().requestBlack(roomNo, memberId, blackType);
        (blocked ? ApiManager.getInstance().getApiService().blackRoomUser(request)
                : ApiManager.getInstance().getApiService().cancelBlackUser(request))
                .compose(RxTransformers.<ApiResult>applySchedulers())
                .compose(RxTransformers.<ApiResult>bindLifecycle(lifecycleSource))
                .subscribe(new ApiObserver<ApiResult>(activity) {
                    @Override
                    public void onSuccess(ApiResult result) {
                        // A non-zero errcode shows the server's message and leaves the flag, the
                        // row and the listeners as they were.
                        if (result.errcode != 0) {
                            ToastUtil.show(result.msg);
                            return;
                        }
                        // Sets the flag to the value that was sent rather than toggling it, so the
                        // row is right even if setBlackFlag ran while the request was out.
                        setBlackFlag(blocked);
                        // Listener and BlockListener are each told when set; neither is required.
                        if (listener != null) {
                            if (blocked) listener.onBlacklistSuccess(); else listener.onRemoveBlacklistSuccess();
                        }
                        if (blockListener != null) {
                            if (blocked) blockListener.onBlockedByOther(); else blockListener.onBlockCleared();
                        }
                    }
                });
    }
}
