/*
 * Shows a live room's gift contribution ranking: the top three givers fill an inflated header, the
 * rest fill the list adapter, and a bottom bar shows the signed-in user's own rank unless that
 * user owns the room. The room number and ranking type come from the arguments bundle, which
 * initViews reads after onViewCreated has found every view. initData resets the bottom bar and
 * requests the ranking. ContributeObserver handles the response, calling updateTopThree for the
 * header and then updateMyInfo again with the response data. A room number of -1 stops any
 * request, and onRetry repeats initData.
 */
package app.live;

import live.ApiParams;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velmenia.live.R;
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.ContributeBean;
import com.velmenia.live.data.been.UserBean;
import com.velmenia.live.ui.adapter.LiveContributeAdapter;

import java.util.ArrayList;
import java.util.List;

//贡献榜

public class LiveContributeFragment extends BaseListFragment<LiveContributeAdapter> {
    /**
     * Views of the bottom bar that describe the signed-in user; onViewCreated finds them and
     * updateMyInfo fills them.
     */
    public RoundedImageView headImage;
    public TextView nameView;
    public ImageView sexView;
    public TextView levelView;
    public TextView coinsView;
    public TextView rankView;
    /**
     * Inflated by initHeaderView and searched by updateTopThree, so it must exist before the first
     * response arrives.
     */
    public View headerView ;
    /**
     * Last successful non-empty response; stays null until one arrives.
     */
    public ContributeBean contributeBean;
    /**
     * Ranking type from the arguments; it is sent to the server as a string and compared with 1 in
     * updateMyInfo.
     */
    public int type;
    /**
     * -1 means no room was given: initData does nothing while it holds this value, and initViews
     * falls back to it when the bundle lacks the key.
     */
    public int roomNo = -1;
    /**
     * Bottom bar holding the user's own entry; it is hidden when the user owns this room.
     */
    public ConstraintLayout bottomLayout;
    public ImageView dividerView;

    /**
     * The keys "type" and "extra_room_no" must match the ones initViews reads back.
     */
    public static LiveContributeFragment newInstance(int type,int roomNo) {
        LiveContributeFragment fragment = new LiveContributeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        bundle.putInt("extra_room_no",roomNo);
        fragment.setArguments(bundle);
        return fragment;
    }

    public final void initHeaderView() {
        // Inflated without a parent, so the root layout attributes in its XML are not applied when
        // it is added as the adapter's header.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.contribute_head_view_layout,null);
        adapter.addHeaderView(headerView);
    }

    @Override
    public RecyclerView provideRecyclerView() {
        return recyclerView;
    }

    @Override
    @SuppressLint("CheckResult")
    public void initData() {
        // Without a room number there is nothing to request, so the bottom bar and the list stay
        // as they are.
        if(roomNo == -1) return;
        String rn = String.valueOf(roomNo);
        // Passing null resets the bottom bar to placeholders, rank "-" and empty coins text, until
        // the response arrives.
        updateMyInfo(null);
        // Type and room number are both sent as strings, and the response goes to
        // ContributeObserver, which writes back into this fragment.
        ApiManager.getInstance().getApiService().getContributeList(ApiParams.getInstance().requestRoomType(String.valueOf(type), rn))
                .compose(RxTransformers.bindLifecycle(this))
                .doFinally(() -> {
                })
                .subscribe(new ContributeObserver(this));
    }

    @Override
    public View provideEmptyView() {
        return recyclerView;
    }

    public void showLoadMoreEnd() {
        adapter.loadMoreEnd(true);
    }
    @Override
    public void initViews() {
        super.initViews();
        // The request in initData carries no page number, so the whole ranking arrives at once and
        // load-more is turned off.
        setLoadMoreEnabled(false);
        Bundle bundle = getArguments();
        // Room number defaults to -1, so a missing argument blocks any request in initData.
        type = bundle.getInt("type");
        roomNo = bundle.getInt("extra_room_no",-1);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Opens the profile of the giver in the tapped row, using the member id from the adapter's
        // data at that position.
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            UnicoPersonalInfoActivity.Companion.start(getActivity(),adapter.getData().get(position).getGiveMemberId());
        });

        // Empty state that showEmpty displays when the server returns no givers.
        stateView.setEmptyImageRes(R.mipmap.unico_gift_null);
        stateView.setEmptyImageVisible(true);
        stateView.setEmptyDesc(getString(R.string.gift_empty_msg)).setEmptyDescVisible(true);

        // Must run before any response, because updateTopThree looks up its views inside
        // headerView.
        initHeaderView();
        // Compares the signed-in user's room number with this list's room; if they are equal, the
        // viewer owns the room and both the bar and its divider are hidden.
        int rn = AppConfig.getInstance().getUserBean().getRoomNo();
        if (rn == roomNo){
            dividerView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }else{
            dividerView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * initViews dereferences recyclerView, dividerView and bottomLayout, so every view is found
     * before handing over to the base class.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.rv_contribution_list);
        refreshLayout = view.findViewById(R.id.refresh_contribution_list);
        rankView = view.findViewById(R.id.live_contribute_num);
        headImage = view.findViewById(R.id.live_contribute_head);
        nameView = view.findViewById(R.id.live_contribute_name);
        sexView = view.findViewById(R.id.live_contribute_sex);
        levelView = view.findViewById(R.id.live_contribute_level);
        coinsView = view.findViewById(R.id.live_contribute_coins_num);

        bottomLayout = view.findViewById(R.id.bottom_cl);
        dividerView = view.findViewById(R.id.img_divider);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_contribute;
    }

    @Override
    public LiveContributeAdapter createAdapter() {
        return new LiveContributeAdapter();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public SmartRefreshLayout provideRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public void onRetry() {
        // A retry repeats the whole request, including the reset of the bottom bar.
        initData();
    }

    /**
     * Handles the ranking response. As an inner class, its bare field uses reach the enclosing
     * fragment, and the fragment passed in is that same instance because initData passes this.
     */
    public class ContributeObserver extends ApiSubscriber<ApiResult<ContributeBean>> {
        final LiveContributeFragment fragment;
        public ContributeObserver(LiveContributeFragment fragment) {
            this.fragment=fragment;
        }
        @Override
        public void onError(Throwable t) {
            super.onError(t);
        }

        @Override
        public void onSuccess(ApiResult<ContributeBean> bean) {
            // A non-zero errcode shows the server's message as a toast and leaves the header, list
            // and bottom bar unchanged.
            if(bean.errcode == 0){
                if(bean.data.getGiveInfos().size() >0) {
                    contributeBean = bean.data;
                    List<ContributeBean.Content> mList = contributeBean.getGiveInfos();
                    // With 5 givers, entries 0 to 2 fill the header and entries 3 and 4 go to the
                    // adapter. With 3 or fewer givers, the adapter gets an empty list. The adapter
                    // receives a subList view backed by the response list.
                    updateTopThree(mList);
                    // the first three are shown in the header, the rest in the list
                    adapter.setNewData(mList.size() > 3 ? mList.subList(3, mList.size()) : new ArrayList<>());
                    finishLoading();
                    // The bottom bar gets the user's rank and contribution only after a
                    // successful, non-empty response.
                    updateMyInfo(bean);
                }else{
                    // An empty ranking shows the empty state instead; the header and bottom bar
                    // keep their previous contents.
                    fragment.showEmpty();
                    adapter.loadMoreEnd(true);
                }
            }else{
                ToastUtil.show(bean.msg);
            }
        }
    }

    /**
     * Fills the bottom bar. The bean is null before the response arrives, which gives a
     * placeholder rank and empty coins text.
     */
    public final void updateMyInfo(ApiResult<ContributeBean> bean){
        int rn  = AppConfig.getInstance().getUserBean().getRoomNo();
        // Room owner: the bar is hidden and no further field is set.
        if(rn == roomNo){
            bottomLayout.setVisibility(View.GONE);
            if(type == 1 && contributeBean == null){
                return;
            }
        }else {
            bottomLayout.setVisibility(View.VISIBLE);
            UserBean userBean = AppConfig.getInstance().getUserBean();
            // A rank of 0 or a null bean shows "-"; ranks above 99 are capped in the text, so 42
            // shows "42" and 150 shows "99+".
            if (bean != null && bean.data.getMeRanking() !=0 ) {
                rankView.setText(bean.data.getMeRanking() > 99 ? "99+" : "" +bean.data.getMeRanking());
            } else {
                rankView.setText("-");
            }
            // Avatar, name, gender and level come from the locally stored user, not from the
            // response.
            GlideImageLoader.loadImage(userBean.getHeadImg(), headImage);
            nameView.setText(userBean.getNickName());
            // Gender values 2, 1 and 0 pick the girl, boy and secret icons; any other value leaves
            // the icon as it was.
            switch (userBean.getGender()) {
                case 2:
                    sexView.setImageResource(R.mipmap.popup_biref_icon_girl);
                    break;
                case 1:
                    sexView.setImageResource(R.mipmap.popup_biref_icon_boy);
                    break;
                case 0:
                    sexView.setImageResource(R.mipmap.popup_biref_icon_secret);
                    break;
            }
            levelView.setText(String.valueOf(userBean.getMemberLevel()));
            // The badge background is chosen from the member level by VipBadgeHelper, matching the
            // number shown in the text.
            levelView.setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(userBean.getMemberLevel()));
            if (bean != null) {
                // Shows the contribution number, a space, then the R.string.coins text.
                coinsView.setText(bean.data.getMeContribution() + " " + getResources().getString(R.string.coins));
            } else {
                coinsView.setText("");
            }
        }
    }

    /**
     * Fills the three podium slots in the header from the first entries of the list, looking up
     * every view again in headerView on each call. Slots without an entry keep what they showed
     * before.
     */
    public final void updateTopThree(List<ContributeBean.Content> mList){
        ConstraintLayout first = headerView.findViewById(R.id.first_cl);
        ConstraintLayout second = headerView.findViewById(R.id.second_cl);
        ConstraintLayout third = headerView.findViewById(R.id.third_cl);

        ImageView firstHeadImg = headerView.findViewById(R.id.iv_first_head);
        ImageView secondHeadImg = headerView.findViewById(R.id.iv_second_head);
        ImageView thirdHeadImg = headerView.findViewById(R.id.iv_third_head);
        ImageView firstImage = headerView.findViewById(R.id.iv_first_head_img);
        ImageView secondImage = headerView.findViewById(R.id.iv_second_avatar_frame);
        ImageView thirdImage = headerView.findViewById(R.id.iv_third_avatar_frame);
        TextView firstName = headerView.findViewById(R.id.personal_contri_first_name);
        TextView secondName = headerView.findViewById(R.id.personal_contri_second_name);
        TextView thirdName = headerView.findViewById(R.id.personal_contri_third_name);
        ImageView firstSex = headerView.findViewById(R.id.personal_contri_first_sex);
        ImageView secondSex = headerView.findViewById(R.id.personal_contri_second_sex);
        ImageView thirdSex = headerView.findViewById(R.id.personal_contri_third_sex);
        // Looked up inside headerView, so it is a different view from the bottom bar's levelView,
        // which uses the same id in the fragment layout.
        TextView firstLevel = headerView.findViewById(R.id.live_contribute_level);
        TextView secondLevel = headerView.findViewById(R.id.tv_second_level);
        TextView thirdLevel = headerView.findViewById(R.id.tv_third_level);
        TextView firstNumber = headerView.findViewById(R.id.personal_contri_first_coins);
        TextView secondNumber = headerView.findViewById(R.id.personal_contri_second_coins);
        TextView thirdNumber = headerView.findViewById(R.id.personal_contri_third_coins);
        ImageView firstBrand = headerView.findViewById(R.id.first_brand_bg);
        ImageView secondBrand = headerView.findViewById(R.id.second_brand_bg);
        ImageView thirdBrand = headerView.findViewById(R.id.third_brand_bg);
        // The index picks the slot: 0 is first, 1 is second and 2 is third; later indices match no
        // case and set nothing.
        for(int i = 0;i < mList.size();i++){
            if(i > 3) break;
            ContributeBean.Content content = mList.get(i);
            AppLogger.debug("头像框:" + content.getHeadframeUrl());
            switch (i) {
                case 0:
                    GlideImageLoader.loadImage(content.getGiveProfilePicture(), firstHeadImg);
                    // With no frame URL, the frame image is hidden but keeps its space (INVISIBLE)
                    // and the plain brand background shows instead; with a URL, the two swap and
                    // the frame is loaded.
                    if(TextUtils.isEmpty(content.getHeadframeUrl())){
                        firstImage.setVisibility(View.INVISIBLE);
                        firstBrand.setVisibility(View.VISIBLE);
                    }else{
                        firstImage.setVisibility(View.VISIBLE);
                        firstBrand.setVisibility(View.INVISIBLE);
                        GlideImageLoader.loadImage(content.getHeadframeUrl(), firstImage);
                    }
                    firstName.setText(content.getGiveMemberNickName());
                    // The name colour comes from the VIP level, with "#1A1A1A" as the fallback;
                    // Color.parseColor throws IllegalArgumentException if the returned text is not
                    // a valid colour.
                    firstName.setTextColor(Color.parseColor(VipBadgeHelper.getVipColorHex(content.getVipLevel(), true,"#1A1A1A")));
                    // Only the first slot forces its level view to be visible; the other two keep
                    // the visibility set in the layout.
                    firstLevel.setVisibility(View.VISIBLE);
                    firstLevel.setText(String.valueOf(content.getGiveMemberLevel()));
                    try {
                        firstLevel.setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(content.getGiveMemberLevel()));
                        //			失败时保留默认背景
                    }catch (Exception e){}
                    // The formatted total is followed directly by the coins string, with no space,
                    // unlike the bottom bar.
                    firstNumber.setText(NumberFormatter.formatCount(content.getTotalNumber()) + getResources().getString(R.string.coins));
                    switch (content.getGender()) {
                        case 2:
                            firstSex.setImageResource(R.mipmap.popup_biref_icon_girl);
                            break;
                        case 1:
                            firstSex.setImageResource(R.mipmap.popup_biref_icon_boy);
                            break;
                        case 0:
                            firstSex.setImageResource(R.mipmap.popup_biref_icon_secret);
                            break;
                    }
                    // The listener captures this entry, so tapping the slot opens this giver's
                    // profile.
                    first.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UnicoPersonalInfoActivity.Companion.start(getActivity(), content.getGiveMemberId());
                        }
                    });
                    break;
                case 1:
                    // Same steps as the first slot, applied to the second slot's views.
                    GlideImageLoader.loadImage(content.getGiveProfilePicture(), secondHeadImg);
                    if(TextUtils.isEmpty(content.getHeadframeUrl())){
                        secondImage.setVisibility(View.INVISIBLE);
                        secondBrand.setVisibility(View.VISIBLE);
                    }else{
                        secondImage.setVisibility(View.VISIBLE);
                        secondBrand.setVisibility(View.INVISIBLE);
                        GlideImageLoader.loadImage(content.getHeadframeUrl(), secondImage);
                    }
                    secondName.setText(content.getGiveMemberNickName());
                    secondName.setTextColor(Color.parseColor(VipBadgeHelper.getVipColorHex(content.getVipLevel(), true,"#1A1A1A")));
                    secondLevel.setText(String.valueOf(content.getGiveMemberLevel()));
                    try {
                        secondLevel.setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(content.getGiveMemberLevel()));
                        //			失败时保留默认背景
                    }catch (Exception e){}
                    secondNumber.setText(NumberFormatter.formatCount(content.getTotalNumber()) + getResources().getString(R.string.coins));
                    switch (content.getGender()) {
                        case 2:
                            secondSex.setImageResource(R.mipmap.popup_biref_icon_girl);
                            break;
                        case 1:
                            secondSex.setImageResource(R.mipmap.popup_biref_icon_boy);
                            break;
                        case 0:
                            secondSex.setImageResource(R.mipmap.popup_biref_icon_secret);
                            break;
                    }
                    second.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UnicoPersonalInfoActivity.Companion.start(getActivity(), content.getGiveMemberId());
                        }
                    });
                    break;
                case 2:
                    // Same steps again for the third slot.
                    GlideImageLoader.loadImage(content.getGiveProfilePicture(), thirdHeadImg);
                    if(TextUtils.isEmpty(content.getHeadframeUrl())){
                        thirdImage.setVisibility(View.INVISIBLE);
                        thirdBrand.setVisibility(View.VISIBLE);
                    }else{
                        thirdImage.setVisibility(View.VISIBLE);
                        thirdBrand.setVisibility(View.INVISIBLE);
                        GlideImageLoader.loadImage(content.getHeadframeUrl(), thirdImage);
                    }
                    thirdName.setText(content.getGiveMemberNickName());
                    thirdName.setTextColor(Color.parseColor(VipBadgeHelper.getVipColorHex(content.getVipLevel(), true,"#1A1A1A")));
                    thirdLevel.setText(String.valueOf(content.getGiveMemberLevel()));
                    try {
                        thirdLevel.setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(content.getGiveMemberLevel()));
                        //			失败时保留默认背景
                    }catch (Exception e){}
                    thirdNumber.setText(NumberFormatter.formatCount(content.getTotalNumber()) + getResources().getString(R.string.coins));
                    switch (content.getGender()) {
                        case 2:
                            thirdSex.setImageResource(R.mipmap.popup_biref_icon_girl);
                            break;
                        case 1:
                            thirdSex.setImageResource(R.mipmap.popup_biref_icon_boy);
                            break;
                        case 0:
                            thirdSex.setImageResource(R.mipmap.popup_biref_icon_secret);
                            break;
                    }
                    third.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UnicoPersonalInfoActivity.Companion.start(getActivity(), content.getGiveMemberId());
                        }
                    });
                    break;
            }
        }
    }
}
