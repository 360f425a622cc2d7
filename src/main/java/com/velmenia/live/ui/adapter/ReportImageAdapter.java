/*
 * Shows up to four report image slots, where the item "1" stands for the add-image tile and any
 * other string is an image path loaded with Glide. Tapping the add tile reports its index to the
 * listener. Deleting a path removes it from the list, redraws, and then tells the listener.
 */
package com.velmenia.live.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velmenia.live.R;

import app.live.GlideImageLoader;

public class ReportImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public OnImageActionListener listener;

    public ReportImageAdapter() {
        super(R.layout.report_image_item_layout);
    }

    @Override
    public int getItemCount() {
        // With four or more entries only the first four are shown, so five entries show four;
        // fewer entries are shown in full.
        return mData.size() >= 4 ? 4 : super.getItemCount();
    }

    public void setListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(BaseViewHolder helper, final String item) {
        final ImageView ivImage = (ImageView) helper.getView(R.id.report_image_image);
        if ("1".equalsIgnoreCase(item.trim())) {
            ivImage.setImageResource(R.mipmap.withdraw_report_addimage);
            helper.setGone(R.id.report_image_delete, false);
        } else {
            GlideImageLoader.loadImage(item, ivImage);
            helper.setGone(R.id.report_image_delete, true);
            helper.setOnClickListener(R.id.report_image_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove(Object) drops the first entry equal to this path, and the whole list
                    // is redrawn before the listener hears of the deletion.
                    mData.remove(item);
                    notifyDataSetChanged();
                    if (null != listener) {
                        listener.onItemDeleted(item);
                    }
                }
            });
        }
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the add tile answers taps, and the index reported is the position of that
                // entry in the data list.
                if (null != listener && "1".equalsIgnoreCase(item.trim())) {
                    listener.onItemClick(mData.indexOf(item));
                }
            }
        });
    }

    public interface OnImageActionListener {
        void onItemClick(int index);

        void onItemDeleted(String path);
    }
}
