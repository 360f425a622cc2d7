/*
 * Binds search results, one user per row, into the item_search layout and forwards taps to an
 * optional ItemActionListener. BaseQuickAdapter calls convert for each row, which looks up the
 * item's index in the adapter's data list and hands the item and index to SearchViewHolder.bind.
 * bind fills in the avatar, head frame, VIP badge, name, room number and level. It also decides
 * whether the follow button and live badge show, and installs three click handlers. Those handlers
 * read the adapter's listener field at tap time, so setListener works whether it is called before
 * or after rows are bound.
 */
package com.velmenia.live.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velmenia.live.R;
import com.velmenia.live.data.been.SearchItemBean;

import app.live.GlideImageLoader;
import app.live.SharedPrefsUtil;
import app.live.StringUtils;
import app.live.VipBadgeHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;

public class SearchAdapter extends BaseQuickAdapter<SearchItemBean, SearchAdapter.SearchViewHolder> {
    public SearchAdapter() {
        super(R.layout.item_search);
    }

    /**
     * Shared by the click handlers of every row; while it is null, taps do nothing.
     */
    public ItemActionListener listener;

    //设置监听器
    public SearchAdapter setListener(ItemActionListener listener) {
        this.listener = listener;
        // Returns the adapter so that creating it and setting the listener can be chained in one
        // expression.
        return this;
    }

    public interface ItemActionListener {
        void onItemClick(int position, SearchItemBean item);
        void onFollowClick(int position, SearchItemBean item);
        void onLiveClick(int position, SearchItemBean item);
    }

    @Override
    public void convert(SearchViewHolder searchViewHolder, SearchItemBean searchItemBean) {

        if (searchViewHolder!=null) {

            // The index comes from List.indexOf, which matches by equals, so two equal items both
            // report the index of the first one.
            searchViewHolder.bind(searchItemBean, mData.indexOf(searchItemBean));
        }

    }

    public class SearchViewHolder extends BaseViewHolder {

        public ImageView avatar;
        public TextView nickname;
        public TextView roomId;
        public TextView level;
        public LinearLayout liveContainer;
        public ImageView headframe;
        public ImageView vipIcon;
        public TextView vipLabel;

        public ImageView follow;

        public SearchViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.iv_search_icon);
            nickname = view.findViewById(R.id.tv_search_name);
            roomId = view.findViewById(R.id.tv_id);
            level = view.findViewById(R.id.tv_level);
            follow = view.findViewById(R.id.iv_search_follow);
            liveContainer = view.findViewById(R.id.ll_living);
            headframe = view.findViewById(R.id.iv_search_frame);
            vipIcon = view.findViewById(R.id.iv_vip_small);
            vipLabel = view.findViewById(R.id.tv_vip_name);
        }

        public void bind(SearchItemBean bean, int position){
            GlideImageLoader.loadImage(bean.getProfilePicture(), avatar);
            String headframUrl = bean.getHeadframeUrl();
            // An empty url clears any Glide load on the frame view, so a recycled row cannot keep
            // showing the previous user's frame.
            if (TextUtils.isEmpty(headframUrl)){
                Glide.with(headframe).clear(headframe);
                headframe.setVisibility(View.INVISIBLE);
            }else {
                RequestBuilder<Drawable> request = Glide.with(headframe).load(headframUrl);
                // The frame is made visible only once its image is ready. Returning false from
                // both callbacks lets Glide carry on and set the resource or handle the failure
                // itself. On failure the view keeps whatever visibility it already had.
                request.listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                headframe.setVisibility(View.VISIBLE);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }
                        });
                request.into(headframe);

            }

            VipBadgeHelper.setNameplate(bean.getVipLevel(),vipLabel);
            VipBadgeHelper.setVipSmallIcon(bean.getVipLevel(),vipIcon);

            nickname.setText(bean.getNickName());
            nickname.setTextColor(Color.parseColor(VipBadgeHelper.getVipColorHex(bean.getVipLevel(), true, "#333333")));

            // A missing nickname is replaced by the room number, so for room 1024 both the name
            // line and the ID line read ID:1024.
            if (StringUtils.isEmpty(bean.getNickName())) {
                nickname.setText("ID:" + bean.getRoomNo());
            }

            roomId.setText("ID:" + bean.getRoomNo());

            level.setText(String.valueOf(bean.getMemberLevel()));

            int levelBg = VipBadgeHelper.getLevelBackgroundRes(bean.getMemberLevel());
            level.setBackgroundResource(levelBg);

            // The first element of the stored uid/token pair is compared, as a string, with the
            // row's numeric id. A match means the row is the signed-in user, so the follow button
            // is hidden and disabled.
            String unid = SharedPrefsUtil.getInstance().getUidAndToken()[0];

            if (TextUtils.equals(unid, String.valueOf(bean.getId()))){
                follow.setVisibility(View.INVISIBLE);
                follow.setEnabled(false);
            }else {
                follow.setVisibility(View.VISIBLE);
                follow.setEnabled(true);
            }

            // A live status of 0 shows the live badge; any other value hides it with GONE, so it
            // takes up no space.
            if (bean.getLiveStatus() == 0){
                liveContainer.setVisibility(View.VISIBLE);
            }else {
                liveContainer.setVisibility(View.GONE);
            }

            // Only 0 and 1 change the icon; any other value leaves the image the recycled view
            // last had.
            switch (bean.getIsFollowMember()){
                case 0:
                    follow.setImageResource(R.mipmap.search_icon_follow);
                    break;
                case 1:
                    follow.setImageResource(R.mipmap.search_icon_followed);
                    break;
            }

            // Each handler captures this bind's position and bean, so rebinding the view replaces
            // them with the new row's values.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(position, bean);
                }
            });

            follow.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onFollowClick(position, bean);
                }
            });

            liveContainer.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onLiveClick(position, bean);
                }
            });


        }
    }
}
