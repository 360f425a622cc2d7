/*
 * Binds one live session per row: its start time formatted by DateConverter as "yyyy-MM-dd
 * HH:mm:ss", and its duration.
 */
package com.velmenia.live.ui.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velmenia.live.R;
import com.velmenia.live.data.been.LiveDataBean;

import app.live.DateConverter;

public class LiveDataAdapter extends BaseQuickAdapter<LiveDataBean.ContentBean, BaseViewHolder> {

    public Context context;

    public LiveDataAdapter(Context context) {
        super(R.layout.item_live_data_child);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder helper, LiveDataBean.ContentBean item) {
        helper.setText(R.id.tv_start_time, DateConverter.format(item.getTime(), "yyyy-MM-dd HH:mm:ss"));
        // Uses the context passed to the constructor. A duration of 45 shows 45 followed directly
        // by the min string, with no space added.
        helper.setText(R.id.tv_duration, item.getDuration() + context.getString(R.string.min));
    }
}
