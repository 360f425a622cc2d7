/*
 * Handles taps inside blocked-list rows. The unblock icon asks for confirmation through a
 * ConfirmDialog carrying an UnblockDialogListener for that row, and the avatar opens the member's
 * profile.
 */
package com.velmenia.live.ui.activity;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velmenia.live.R;
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity;

import app.live.ConfirmDialog;

public class ItemChildClickListener implements BaseQuickAdapter.OnItemChildClickListener {
    public final BlackListActivity blackListActivity;

    public ItemChildClickListener(BlackListActivity blackListActivity) {
        this.blackListActivity = blackListActivity;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.iv_unblock) {
            // The listener reads the row's item when it is constructed, so the item is fixed
            // before the dialog appears.
            ConfirmDialog.create(blackListActivity,
                    blackListActivity.getString(R.string.unblock_tip),
                    blackListActivity.getString(R.string.remove),
                    blackListActivity.getString(R.string.cancel),
                    new UnblockDialogListener(this, position)).show();
        } else if (view.getId() == R.id.sv_avatar) {
            // 头像点击
            UnicoPersonalInfoActivity.Companion.start(
                    blackListActivity,
                    blackListActivity.adapter.getData().get(position).getMemberId()
            );
        }
    }
}
