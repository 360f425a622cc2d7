/*
 * Once the dialog is confirmed, sends the unblock request for the captured member and hands the
 * reply to UnblockResultObserver; cancelling only dismisses the dialog.
 */
package com.velmenia.live.ui.activity;

import android.content.DialogInterface;

import com.velmenia.live.data.been.BlackListBean;

import app.live.ApiManager;
import live.ApiParams;
import app.live.AppConfig;
import app.live.ConfirmDialog;
import app.live.RxTransformers;

/**
 * Confirms an unblock for the row at position, whose member was captured when the icon was tapped.
 */
public class UnblockDialogListener implements ConfirmDialog.Callback {
    public final ItemChildClickListener itemChildClickListener;
    public final int position;
    /**
     * Kept as an object rather than only a position, so the result handler can find the row even
     * if the list has shifted in the meantime.
     */
    public final BlackListBean.ContentBean item;

    public UnblockDialogListener(ItemChildClickListener itemChildClickListener, int position) {
        this.itemChildClickListener = itemChildClickListener;
        this.position = position;
        this.item = itemChildClickListener.blackListActivity.adapter.getData().get(position);
    }

    @Override
    public void onConfirm(DialogInterface dialog) {
        // Sends the user's room number, the member id and "1", with the request bound to the
        // activity's lifecycle.
        ApiManager.getInstance().getApiService()
                .cancelBlackUser(ApiParams.getInstance().requestBlack(
                        AppConfig.getInstance().getUserBean().getRoomNo() + "",
                        item.getMemberId() + "",
                        "1")
                )
                .compose(RxTransformers.bindToLifecycle(itemChildClickListener.blackListActivity))
                .subscribe(new UnblockResultObserver(this, itemChildClickListener.blackListActivity.activity));
        // Dismisses the dialog at once without waiting for the reply.
        dialog.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
