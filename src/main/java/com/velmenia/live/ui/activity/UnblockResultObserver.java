/*
 * On a successful unblock reply, logs the event, removes the member's row, shows the empty state
 * if no rows remain and shows a toast.
 */
package com.velmenia.live.ui.activity;

import android.content.Context;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.R;
import com.velmenia.live.data.been.ApiResult;

import app.live.ApiObserver;
import app.live.AppLogger;
import app.live.Analytics;
import app.live.ToastUtil;

public class UnblockResultObserver extends ApiObserver<ApiResult> {
    public final UnblockDialogListener dialogListener;
    public UnblockResultObserver(UnblockDialogListener dialogListener, Context context) {
        super(context);
        this.dialogListener = dialogListener;
    }

    @Override
    public void onSuccess(ApiResult apiResult) {
        // A nonzero errcode ends here with no change to the list.
        if (apiResult.errcode == 0) {
            AppLogger.log("取消拉黑成功");
            Analytics.logEvent("UnblockSuc");
            MobclickAgent.onEvent(dialogListener.itemChildClickListener.blackListActivity.activity, "UnblockSuc");

            // Looks the row up by the captured item rather than the tapped position; a result of
            // -1, e.g. after a refresh replaced the data, skips removal.
            int index = dialogListener.itemChildClickListener.blackListActivity.adapter
                    .getData().indexOf(dialogListener.item);
            if (index >= 0) {
                dialogListener.itemChildClickListener.blackListActivity.adapter.remove(index);
            }
            // Removing the last row shows the same empty text and state as a zero-total response.
            if (dialogListener.itemChildClickListener.blackListActivity.adapter.getData().size() == 0) {

                dialogListener.itemChildClickListener.blackListActivity.noBlackText.setVisibility(View.VISIBLE);
                dialogListener.itemChildClickListener.blackListActivity.showEmptyState();
            }
            ToastUtil.show(dialogListener.itemChildClickListener.blackListActivity.getString(R.string.unblocked));
        }
    }
}
