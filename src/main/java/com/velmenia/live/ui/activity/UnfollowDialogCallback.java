/*
 * Handles the buttons of the unfollow confirmation dialog for one row. Cancel only closes the
 * dialog. Confirm closes it and sends cancelFollow for the member, bound to the activity's
 * lifecycle. UnfollowRequestCallback handles the reply and reads bean, position and activity from
 * this object.
 */
package com.velmenia.live.ui.activity;

import android.content.DialogInterface;

import com.velmenia.live.data.been.FollowMemberListBean;

import app.live.ApiManager;
import live.ApiParams;
import app.live.ConfirmDialog;
import app.live.RxTransformers;

public class UnfollowDialogCallback implements ConfirmDialog.Callback {

    public final FollowMemberListBean.ContentBean bean;
    public final int position;
    public final FansActivity activity;

    public UnfollowDialogCallback(FansActivity activity, FollowMemberListBean.ContentBean bean, int position) {
        this.activity = activity;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onNegative(DialogInterface dialog) {
        dialog.cancel();
    }

    @Override
    public void onPositive(DialogInterface dialog) {
        dialog.cancel();
        // The second argument is the activity's inherited activity field, used as the observer's
        // context.
        ApiManager.getInstance().getApiService().cancelFollow(ApiParams.getInstance().requestOwnerRoom(String.valueOf(bean.getMemberId()), -1, ""))
                .compose(RxTransformers.bindToLifecycle(activity))
                .subscribe(new UnfollowRequestCallback(this, activity.activity));
    }
}
