/*
 * Binds a viewer row with an avatar, a VIP small icon and an optional head frame, starting from an
 * empty list. The frame is hidden when its URL is empty and made visible only once Glide reports a
 * loaded image.
 */
package com.velmenia.live.ui.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velmenia.live.R;
import com.velmenia.live.data.been.UserListBean;

import java.util.ArrayList;

import com.bumptech.glide.Glide;
import app.live.GlideImageLoader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import app.live.VipBadgeHelper;

@Deprecated
public class LiveUserAdapter extends BaseQuickAdapter<UserListBean.ContentBean, BaseViewHolder> {
    public LiveUserAdapter() {
        // The adapter starts with its own empty list, so items are supplied later through the base
        // adapter.
        super(R.layout.layout_live_contribution, new ArrayList<>());
    }

    @Override
    public void convert(BaseViewHolder helper, UserListBean.ContentBean item) {
        String frameUrl = item.getHeadframeUrl();
        final ImageView ivHeaderFrame = helper.getView(R.id.iv_header_frame);
        // An empty or null URL only hides the frame.
        if (TextUtils.isEmpty(frameUrl)) {
            ivHeaderFrame.setVisibility(View.INVISIBLE);
        } else {
            RequestBuilder<Drawable> requestBuilder = Glide.with(ivHeaderFrame).load(frameUrl);
            requestBuilder.listener(new RequestListener<Drawable>() {
                // Both callbacks return false, so Glide still updates the target itself; on
                // failure the frame's visibility is left as it was.
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The frame becomes visible only after a successful load, so a row bound with
                    // a new URL keeps its current visibility until the image is ready.
                    ivHeaderFrame.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            requestBuilder.into(ivHeaderFrame);
        }
        VipBadgeHelper.setVipSmallIcon(item.getVipLevel(), (ImageView) helper.getView(R.id.iv_vip));
        GlideImageLoader.loadImage(item.getProfilePicture(), (ImageView) helper.getView(R.id.iv_head));
    }
}
