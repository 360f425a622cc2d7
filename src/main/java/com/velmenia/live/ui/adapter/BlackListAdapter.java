/*
 * Binds blocked users into the shared fan-row layout, showing nickname and avatar and turning the
 * follow button into a remove button.
 */
package com.velmenia.live.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velmenia.live.R;
import com.velmenia.live.data.been.BlackListBean;

import app.live.GlideImageLoader;

public class BlackListAdapter extends BaseQuickAdapter<BlackListBean.ContentBean, BaseViewHolder> {
    public BlackListAdapter() {
        super(R.layout.item_fans);
    }

    @Override
    public void convert(BaseViewHolder helper, BlackListBean.ContentBean item) {
        helper.setText(R.id.tv_nick_name, item.getNickName());
        GlideImageLoader.loadImage(item.getProfilePicture(), (ImageView) helper.getView(R.id.iv_head));
        // The remove icon replaces the follow icon the shared layout otherwise shows. Taps on it
        // and on the avatar reach whoever registered the adapter's item-child click listener,
        // keyed by view id.
        helper.setImageResource(R.id.iv_followed, R.mipmap.block_icon_remove);
        helper.addOnClickListener(R.id.iv_followed);
        helper.addOnClickListener(R.id.iv_head);
    }
}
