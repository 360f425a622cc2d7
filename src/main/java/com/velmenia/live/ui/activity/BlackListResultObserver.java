/*
 * Handles a blocked-list page response for BlackListActivity. It uses the activity's refreshing
 * and loadingMore flags to choose between showing the empty state, replacing the rows and
 * appending them.
 */
package com.velmenia.live.ui.activity;

import android.view.View;

import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.BlackListBean;
import com.velmenia.live.ui.BaseListActivity;
import com.velmenia.live.ui.adapter.BlackListAdapter;

public class BlackListResultObserver extends BaseListActivity<BlackListAdapter>.ListObserver<ApiResult<BlackListBean>> {
    public final BlackListActivity blackListActivity;
    public BlackListResultObserver(BlackListActivity blackListActivity) {
        // A qualified super call is needed because ListObserver is an inner class of
        // BaseListActivity; the activity becomes its enclosing instance.
        blackListActivity.super();
        this.blackListActivity = blackListActivity;
    }

    @Override
    public void onSuccess(ApiResult<BlackListBean> blackListBeanApiResult) {
        // A total of zero shows the empty text and empty state in every mode.
        if (blackListBeanApiResult.data.getTotalElements() == 0) {
            blackListActivity.noBlackText.setVisibility(View.VISIBLE);
            blackListActivity.showEmptyState();
        } else {
            if (blackListActivity.refreshing) {
                blackListActivity.adapter.setNewData(blackListBeanApiResult.data.getContent());
            } else {
                if (blackListActivity.loadingMore) {
                    // An empty page during load-more undoes the page increment.
                    if (blackListBeanApiResult.data.getContent().size() == 0) {
                        blackListActivity.rollbackPage();
                    } else if (
                            blackListActivity.adapter.getData().size()
                                    <
                                    blackListBeanApiResult.data.getTotalElements()) {
                        blackListActivity.adapter.addData(blackListBeanApiResult.data.getContent());
                    }
                } else {
                    // A plain first load replaces the rows, just as a refresh does.
                    blackListActivity.adapter.setNewData(blackListBeanApiResult.data.getContent());
                }
            }
            blackListActivity.noBlackText.setVisibility(View.GONE);
            blackListActivity.showContent();
        }
    }
}
