/*
 * Receives the reply to an unfollow request and updates the row that the dialog callback points
 * to. On errcode 0 it logs a success event named by the list type, sets the member's follow flag
 * to 0 and redraws only that row. Otherwise it logs and shows the server's message.
 */
package com.velmenia.live.ui.activity;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.data.been.ApiResult;

import app.live.ApiObserver;
import app.live.AppLogger;
import app.live.Analytics;
import app.live.ToastUtil;

public class UnfollowRequestCallback extends ApiObserver<ApiResult> {

    public final UnfollowDialogCallback dialogCallback;

    public UnfollowRequestCallback(UnfollowDialogCallback dialogCallback, Context activity) {
        super(activity);
        this.dialogCallback = dialogCallback;
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    @Override
    public void onSuccess(ApiResult result) {
        if (result.errcode == 0) {
            Analytics.logEvent(dialogCallback.activity.listType == 1 ? "FollowPageUnfollowSuc" : "FansPageUnfollowSuc");
            MobclickAgent.onEvent(dialogCallback.activity.activity, dialogCallback.activity.listType != 1 ? "FansPageUnfollowSuc" : "FollowPageUnfollowSuc");
            // Clearing the flag makes the next onFollowClick on this row send a follow request
            // instead of asking to unfollow.
            dialogCallback.bean.setIsFollowMember(0);
            AppLogger.info("取消关注成功");
            dialogCallback.activity.adapter.notifyItemChanged(dialogCallback.position);
        } else {
            AppLogger.info(result.msg);
            ToastUtil.show(result.msg);
        }
    }

}
