/*
 * Binds live room tiles with a cover image loaded by URL, a viewer count and a title.
 */
package com.velmenia.live.ui.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velmenia.live.R;
import com.velmenia.live.data.been.LiveListPageBean;

import app.live.GlideImageLoader;

public class OnlineDetailAdapter extends BaseQuickAdapter<LiveListPageBean.LiveItemPageBean, BaseViewHolder> {

    public OnlineDetailAdapter() {
        super(R.layout.layout_live_list);
    }

    @Override
    public void convert(BaseViewHolder helper, LiveListPageBean.LiveItemPageBean item) {
        GlideImageLoader.loadImage(item.getRoomImageUrl(), (ImageView) helper.getView(R.id.iv_room));
        // Appending "" turns the number into text; e.g. 37 becomes "37".
        helper.setText(R.id.tv_room_count, item.getPeopleNumber() + "");
        // TextUtils.isEmpty treats null and "" alike, so a room without a name shows its owner's
        // nickname instead.
        helper.setText(R.id.tv_room_name, TextUtils.isEmpty(item.getRoomName()) ? item.getRoomOwnerNickName() : item.getRoomName());
    }

}
