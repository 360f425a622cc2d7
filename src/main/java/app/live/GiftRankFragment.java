/*
 * Shows one gift ranking page. loadRankData fetches either the receive ranking (sendOrGet 0) or
 * the give ranking (any other value) for the period in rankType. It turns each row of loosely
 * typed server data into a GiftRankBean.ContentBean and hands the list to bindRankList.
 * bindRankList puts the top three entries on cards in a single header view and gives the rest to
 * the adapter as rows. Follow, unfollow, profile and live-room taps from header cards and rows go
 * through followUser, confirmUnfollow and the listener classes, which update the bean's follow
 * flag and then redraw. rankType and sendOrGet are read from the fragment arguments in
 * createAdapter, so every request and every choice between give and receive fields depends on that
 * call having run.
 */
package app.live;

import live.ApiParams;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.R;
import com.velmenia.live.business.live.ULiveAudienceActivity;
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity;
import com.velmenia.live.core.utils.StaticMethodKt;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.GiftRankBean;
import com.velmenia.live.data.been.LiveListPageBean;
import com.velmenia.live.ui.adapter.GiftRankAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.functions.Consumer;

/**
 * Builds on the list base class with GiftRankAdapter as the row adapter; recyclerView,
 * refreshLayout, adapter and context are inherited fields used throughout.
 */
public class GiftRankFragment extends BaseListFragment<GiftRankAdapter>{

    /**
     * Ranking period sent with each request and used to pick analytics event names: 1, 2 and 3 map
     * to the Day, Week and All events, and any other value logs no follow or unfollow event.
     */
    public int rankType;
    /**
     * 0 selects the receive ranking and receive-side member fields, and every other value selects
     * the give ranking and give-side fields. bindRankItem tests for 1 rather than 0, so the two
     * choices agree only while the value is 0 or 1.
     */
    public int sendOrGet;

    /**
     * Static pass-through to bindRankItem, used by FollowClickListener to redraw one header card
     * after its follow state changes.
     */
    public static void bindRankItemFor(GiftRankFragment fragment, View itemView,
                                       GiftRankBean.ContentBean bean, int position) {
        fragment.bindRankItem(itemView, bean, position);
    }

    /**
     * Static pass-through to followUser, shared by the row follow button and the header follow
     * buttons.
     */
    public static void followRankItem(GiftRankFragment fragment,
                                      GiftRankBean.ContentBean bean, OnSuccessListener callback) {
        fragment.followUser(bean, callback);
    }

    /**
     * Requests page 1 of the ranking and rebuilds the whole list from the reply. It runs on first
     * load, pull-to-refresh, retry and the refresh event, so each call replaces what is shown
     * instead of appending. Both branches parse rows the same way but read different column
     * layouts.
     */
    public final void loadRankData() {
        if (sendOrGet == 0) {
            // Receive ranking. A failed request goes to the plain Throwable consumer below, which
            // only prints the error and stops the refresh spinner.
            ApiManager.getInstance().getApiService().getEnergyRank(ApiParams.getInstance().requestPageByType(String.valueOf(rankType), "1"))
                    .compose(RxTransformers.bindLifecycle(this))
                    .subscribe(new Consumer<ApiResult<List<List<Object>>>>() {
                        @Override
                        public void accept(ApiResult<List<List<Object>>> result) {
                            if (result != null) {
                                hideLoading();
                                List<GiftRankBean.ContentBean> rankList = new ArrayList<>();
                                List<List<Object>> dataList = result.data;
                                // A null or empty data list shows the empty state and returns
                                // early, so it stops the refresh spinner itself because the
                                // finishRefresh at the end is skipped.
                                if (dataList == null || dataList.size() == 0) {
                                    refreshLayout.finishRefresh();
                                    showEmpty();
                                    return;
                                }
                                // Row 0 is skipped; each later row holds one member's fields by column index
                                for (int i = 1; i < dataList.size(); i++) {
                                    GiftRankBean.ContentBean bean = new GiftRankBean.ContentBean();
                                    // Columns are matched by index, so a short row leaves its
                                    // later fields at their defaults and extra columns are
                                    // ignored. Receive layout: 0 member id, 1 nickname, 2 picture,
                                    // 3 total, 4 follow flag, 5 live status, 6 room object, 7 head
                                    // frame url, 8 VIP level.
                                    for (int j = 0; j < dataList.get(i).size(); j++) {
                                        switch (j) {
                                            case 0:
                                                // A null value or the literal text "null" leaves the
                                                // field unset. Numbers are parsed through their
                                                // string form with BigDecimal, so a value that
                                                // arrives as 1024.0 becomes 1024 through intValue.
                                                if (dataList.get(i).get(j) == null || "null".equalsIgnoreCase(dataList.get(i).get(j).toString())) {
                                                } else {
                                                    bean.setReceiveMemberId(new BigDecimal(String.valueOf(dataList.get(i).get(j))).intValue());
                                                }
                                                break;
                                            case 1:
                                                if (dataList.get(i).get(j) == null || "null".equalsIgnoreCase(dataList.get(i).get(j).toString())) {
                                                } else {
                                                    bean.setReceiveMemberNickName(String.valueOf(dataList.get(i).get(j)));
                                                }
                                                break;
                                            case 2:
                                                if (dataList.get(i).get(j) == null || "null".equalsIgnoreCase(dataList.get(i).get(j).toString())) {
                                                } else {
                                                    bean.setReceiveProfilePicture(String.valueOf(dataList.get(i).get(j)));
                                                }
                                                break;
                                            case 3:
                                                if (dataList.get(i).get(j) == null || "null".equalsIgnoreCase(dataList.get(i).get(j).toString())) {
                                                } else {
                                                    bean.setTotalNumber(new BigDecimal(String.valueOf(dataList.get(i).get(j))).intValue());
                                                }
                                                break;
                                            case 4:
                                                if (dataList.get(i).get(j) == null || "null".equalsIgnoreCase(dataList.get(i).get(j).toString())) {
                                                } else {
                                                    bean.setIsFollowMember(new BigDecimal(String.valueOf(dataList.get(i).get(j))).intValue());
                                                }
                                                break;
                                            case 5:
                                                if (dataList.get(i).get(j) == null || "null".equalsIgnoreCase(dataList.get(i).get(j).toString())) {
                                                } else {
                                                    bean.setLiveStatus(new BigDecimal(String.valueOf(dataList.get(i).get(j))).intValue());
                                                }
                                                break;
                                            case 6:
                                                if (dataList.get(i).get(j) == null) {
                                                } else {
                                                    try {
                                                        // The room column is read as a nested JSON object,
                                                        // which Gson delivers as a LinkedTreeMap with Double
                                                        // numbers. A different shape or a missing key
                                                        // throws, the exception is caught and printed, and
                                                        // the bean keeps no room info, so its live buttons
                                                        // later do nothing.
                                                        LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) dataList.get(i).get(j);
                                                        LiveListPageBean.LiveItemPageBean roomInfoBean = new LiveListPageBean.LiveItemPageBean();
                                                        roomInfoBean.setRoomId(((Double) map.get("roomId")).intValue());
                                                        roomInfoBean.setRoomNo(((Double) map.get("roomNo")).intValue());
                                                        roomInfoBean.setRoomOwnerId(((Double) map.get("roomOwnerId")).intValue());
                                                        bean.setRoomInfo(roomInfoBean);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                break;
                                            case 7:
                                                if (dataList.get(i).get(j) == null || "null".equalsIgnoreCase(dataList.get(i).get(j).toString())) {
                                                } else {
                                                    bean.setHeadframeUrl(String.valueOf(dataList.get(i).get(j)));
                                                }
                                                break;
                                            case 8:
                                                if (dataList.get(i).get(j) == null || "null".equalsIgnoreCase(dataList.get(i).get(j).toString())) {
                                                } else {
                                                    bean.setVipLevel(new BigDecimal(String.valueOf(dataList.get(i).get(j))).intValue());
                                                }
                                                break;
                                        }
                                    }
                                    // Every row yields a bean, even one whose columns were all
                                    // null or absent.
                                    rankList.add(bean);
                                }
                                // The list is non-empty only when the reply had rows after the
                                // skipped first one; a reply of exactly one row falls through to
                                // showEmpty.
                                if (rankList.size() > 0) {
                                    hideLoading();
                                    bindRankList(rankList);
                                    // loadMoreEnd marks the list as complete because only page 1
                                    // is ever requested.
                                    adapter.loadMoreEnd();
                                } else {
                                    showEmpty();
                                }
                            }
                            // Reached on every path except the early return, including when the
                            // result itself is null.
                            refreshLayout.finishRefresh();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                            refreshLayout.finishRefresh();
                        }
                    });
        } else {
            // Give ranking. It subscribes with ApiObserver, so a failure takes that class's error
            // handling instead of an inline error consumer like the one above.
            ApiManager.getInstance().getApiService().getGiveRanking(ApiParams.getInstance().requestPageByType(String.valueOf(rankType), "1"))
                    .compose(RxTransformers.bindLifecycle(this))
                    .subscribe(new ApiObserver<ApiResult<List<List<Object>>>>(context) {
                        @Override
                        public void onSuccess(ApiResult<List<List<Object>>> result) {
                            Gson gson = new Gson();
                            if (result != null) {
                                List<GiftRankBean.ContentBean> rankList = new ArrayList<>();
                                List<List<Object>> dataList = result.data;
                                if (dataList == null || dataList.size() == 0) {
                                    refreshLayout.finishRefresh();
                                    showEmpty();
                                    return;
                                }
                                // Row 0 is skipped; each later row holds one member's fields by column index
                                for (int i = 1; i < dataList.size(); i++) {
                                    GiftRankBean.ContentBean bean = new GiftRankBean.ContentBean();
                                    // The give layout differs from the receive one: 0 member id, 1
                                    // nickname, 2 picture, 3 member level, 4 total, 5 follow flag,
                                    // 6 identity, 7 live status, 8 room object, 9 head frame url,
                                    // 10 VIP level. A change to either server layout must be
                                    // mirrored in its own switch.
                                    for (int j = 0; j < dataList.get(i).size(); j++) {
                                        switch (j) {
                                            case 0:
                                                if (dataList.get(i).get(j) == null || "null".equalsIgnoreCase(dataList.get(i).get(j).toString())) {
                                                } else {
                                                    bean.setGiveMemberId(new BigDecimal(String.valueOf(dataList.get(i).get(j))).intValue());
                                                }
                                                break;
                                            case 1:
                                                if (dataList.get(i).get(j) == null || "null".equalsIgnoreCase(dataList.get(i).get(j).toString())) {
                                                } else {
                                                    bean.setGiveMemberNickName(String.valueOf(dataList.get(i).get(j)));
                                                }
                                                break;
                                            case 2:
                                                if (dataList.get(i).get(j) == null || "null".equalsIgnoreCase(dataList.get(i).get(j).toString())) {
                                                } else {
                                                    bean.setGiveProfilePicture(String.valueOf(dataList.get(i).get(j)));
                                                }
                                                break;
                                            case 3:
                                                if (dataList.get(i).get(j) == null || "null".equalsIgnoreCase(dataList.get(i).get(j).toString())) {
                                                } else {
                                                    bean.setGiveMemberLevel(new BigDecimal(String.valueOf(dataList.get(i).get(j))).intValue());
                                                }
                                                break;
                                            case 4:
                                                if (dataList.get(i).get(j) == null || "null".equalsIgnoreCase(dataList.get(i).get(j).toString())) {
                                                } else {
                                                    bean.setTotalNumber(new BigDecimal(String.valueOf(dataList.get(i).get(j))).intValue());
                                                }
                                                break;
                                            case 5:
                                                if (dataList.get(i).get(j) == null || "null".equalsIgnoreCase(dataList.get(i).get(j).toString())) {
                                                } else {
                                                    bean.setIsFollowMember(new BigDecimal(String.valueOf(dataList.get(i).get(j))).intValue());
                                                }
                                                break;
                                            case 6:
                                                if (dataList.get(i).get(j) == null || "null".equalsIgnoreCase(dataList.get(i).get(j).toString())) {
                                                } else {
                                                    bean.setIdentity(new BigDecimal(String.valueOf(dataList.get(i).get(j))).intValue());
                                                }
                                                break;
                                            case 7:
                                                if (dataList.get(i).get(j) == null || "null".equalsIgnoreCase(dataList.get(i).get(j).toString())) {
                                                } else {
                                                    bean.setLiveStatus(new BigDecimal(String.valueOf(dataList.get(i).get(j))).intValue());
                                                }
                                                break;
                                            case 8:
                                                if (dataList.get(i).get(j) == null) {
                                                } else {
                                                    try {
                                                        // Same room-object parsing as the receive branch,
                                                        // but at column 8 here; any failure leaves the room
                                                        // info unset.
                                                        LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) dataList.get(i).get(j);
                                                        LiveListPageBean.LiveItemPageBean roomInfoBean = new LiveListPageBean.LiveItemPageBean();
                                                        roomInfoBean.setRoomId(((Double) map.get("roomId")).intValue());
                                                        roomInfoBean.setRoomNo(((Double) map.get("roomNo")).intValue());
                                                        roomInfoBean.setRoomOwnerId(((Double) map.get("roomOwnerId")).intValue());
                                                        bean.setRoomInfo(roomInfoBean);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                break;
                                            case 9:
                                                if (dataList.get(i).get(j) == null || "null".equalsIgnoreCase(dataList.get(i).get(j).toString())) {
                                                } else {
                                                    bean.setHeadframeUrl(String.valueOf(dataList.get(i).get(j)));
                                                }
                                                break;
                                            case 10:
                                                if (dataList.get(i).get(j) == null || "null".equalsIgnoreCase(dataList.get(i).get(j).toString())) {
                                                } else {
                                                    bean.setVipLevel(new BigDecimal(String.valueOf(dataList.get(i).get(j))).intValue());
                                                }
                                                break;
                                        }
                                    }
                                    rankList.add(bean);
                                }
                                if (rankList.size() > 0) {
                                    hideLoading();
                                    bindRankList(rankList);
                                    adapter.loadMoreEnd();
                                } else {
                                    showEmpty();
                                }
                            }
                            refreshLayout.finishRefresh();
                        }
                    });
        }
    }

    @Override
    public RecyclerView provideRecyclerView() {
        return recyclerView;
    }

    /**
     * First load. It runs with whatever rankType and sendOrGet createAdapter has already read from
     * the arguments.
     */
    @Override
    public void initData() {
        loadRankData();
    }

    /**
     * Returns the list itself as the empty view, so no separate placeholder view is handed to the
     * base class.
     */
    @Override
    public View provideEmptyView() {
        return recyclerView;
    }

    /**
     * A retry reruns the full first-page load.
     */
    @Override
    public void onRetry() {
        initData();
    }

    /**
     * Delivered on the main thread, so loadRankData can touch views directly. Events of any other
     * type are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(RefreshEvent event){
        if(event.type.equals("refresh_top_rank_list")){
            loadRankData();
        }
    }

    /**
     * Assigns recyclerView and refreshLayout before calling super, so any base-class setup run
     * inside super.onViewCreated finds them set. The list id comes from com.lxj.xpopup.R, so the
     * layout must use that same id.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(com.lxj.xpopup.R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        ConstraintLayout noMessageView = view.findViewById(R.id.llRecyclerViewEmpty);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public SmartRefreshLayout provideRefreshLayout() {
        return refreshLayout;
    }

    /**
     * Pull-to-refresh reloads the whole ranking from page 1.
     */
    @Override
    public void onRefresh() {
        loadRankData();
    }

    /**
     * Splits the ranked list between a freshly inflated header and the adapter. Entries 0 to 2
     * fill cards 1 to 3, and entries from index 3 on become adapter rows; with 7 entries the
     * header shows ranks 1 to 3 and the adapter gets the 4 entries at indexes 3 to 6. A new header
     * is inflated on every call, so its bindings and click listeners always refer to the current
     * list.
     */
    public final void bindRankList(List<GiftRankBean.ContentBean> list) {
        // Inflated against recyclerView for layout parameters but not attached; the adapter
        // attaches it as its header.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.layout_header_gift_rank, recyclerView, false);
        CardView cardView1 = header.findViewById(R.id.cv_first);
        CardView cardView2 = header.findViewById(R.id.cv_second);
        CardView cardView3 = header.findViewById(R.id.cv_third);
        // More than three entries: pull-to-refresh stays enabled, the live badges on all three
        // cards are set, and the adapter takes the remainder.
        if (list.size() > 3) {
            refreshLayout.setEnabled(true);
            List<GiftRankBean.ContentBean> restList = list.subList(3, list.size());
            bindRankItem(header, list.get(0), 1);
            bindRankItem(header, list.get(1), 2);
            bindRankItem(header, list.get(2), 3);

            cardView1.findViewById(R.id.iv_follow1).setOnClickListener(new FollowClickListener(header, list.get(0), 1));
            cardView2.findViewById(R.id.iv_follow2).setOnClickListener(new FollowClickListener(header, list.get(1), 2));
            cardView3.findViewById(R.id.iv_follow3).setOnClickListener(new FollowClickListener(header, list.get(2), 3));

            cardView1.findViewById(R.id.iv_head1).setOnClickListener(new HeadClickListener(list.get(0)));
            cardView2.findViewById(R.id.iv_head2).setOnClickListener(new HeadClickListener(list.get(1)));
            cardView3.findViewById(R.id.iv_head3).setOnClickListener(new HeadClickListener(list.get(2)));

            // A live status of 0 shows the card's live badge and any other value hides it; badge
            // visibility is set only in this branch.
            if (list.get(0).getLiveStatus() == 0) {
                cardView1.findViewById(R.id.ll_live_status1).setVisibility(View.VISIBLE);
            } else {
                cardView1.findViewById(R.id.ll_live_status1).setVisibility(View.GONE);
            }
            if (list.get(1).getLiveStatus() == 0) {
                cardView2.findViewById(R.id.ll_live_status2).setVisibility(View.VISIBLE);
            } else {
                cardView2.findViewById(R.id.ll_live_status2).setVisibility(View.GONE);
            }
            if (list.get(2).getLiveStatus() == 0) {
                cardView3.findViewById(R.id.ll_live_status3).setVisibility(View.VISIBLE);
            } else {
                cardView3.findViewById(R.id.ll_live_status3).setVisibility(View.GONE);
            }
            // Removing old headers before adding keeps exactly one header across repeated
            // refreshes.
            if(adapter.getHeaderLayoutCount() == 0){
                adapter.addHeaderView(header);
            }else {
                adapter.removeAllHeaderView();
                adapter.addHeaderView(header);
            }
            adapter.setNewData(restList);
        } else {
            // Three or fewer entries: the rows are cleared, pull-to-refresh is disabled, and
            // unused cards are set INVISIBLE, which keeps their layout space, rather than GONE.
            refreshLayout.setEnabled(false);
            adapter.setNewData(new ArrayList<>());
            // An empty list matches none of these branches and adds no header; loadRankData only
            // calls this with a non-empty list.
            if (list.size() == 1) {
                bindRankItem(header, list.get(0), 1);
                cardView1.findViewById(R.id.iv_follow1).setOnClickListener(new FollowClickListener(header, list.get(0), 1));
                cardView1.findViewById(R.id.iv_head1).setOnClickListener(new HeadClickListener(list.get(0)));
                cardView2.setVisibility(View.INVISIBLE);
                cardView3.setVisibility(View.INVISIBLE);
                if(adapter.getHeaderLayoutCount() == 0){
                    adapter.addHeaderView(header);
                }else {
                    adapter.removeAllHeaderView();
                    adapter.addHeaderView(header);
                }
                hideLoading();
            } else if (list.size() == 2) {
                bindRankItem(header, list.get(0), 1);
                bindRankItem(header, list.get(1), 2);
                cardView1.findViewById(R.id.iv_follow1).setOnClickListener(new FollowClickListener(header, list.get(0), 1));
                cardView2.findViewById(R.id.iv_follow2).setOnClickListener(new FollowClickListener(header, list.get(1), 2));
                cardView1.findViewById(R.id.iv_head1).setOnClickListener(new HeadClickListener(list.get(0)));
                cardView2.findViewById(R.id.iv_head2).setOnClickListener(new HeadClickListener(list.get(1)));
                cardView3.setVisibility(View.INVISIBLE);
                if(adapter.getHeaderLayoutCount() == 0){
                    adapter.addHeaderView(header);
                }else {
                    adapter.removeAllHeaderView();
                    adapter.addHeaderView(header);
                }
                hideLoading();
            } else if (list.size() == 3) {
                bindRankItem(header, list.get(0), 1);
                bindRankItem(header, list.get(1), 2);
                bindRankItem(header, list.get(2), 3);
                cardView1.findViewById(R.id.iv_follow1).setOnClickListener(new FollowClickListener(header, list.get(0), 1));
                cardView2.findViewById(R.id.iv_follow2).setOnClickListener(new FollowClickListener(header, list.get(1), 2));
                cardView3.findViewById(R.id.iv_follow3).setOnClickListener(new FollowClickListener(header, list.get(2), 3));
                cardView1.findViewById(R.id.iv_head1).setOnClickListener(new HeadClickListener(list.get(0)));
                cardView2.findViewById(R.id.iv_head2).setOnClickListener(new HeadClickListener(list.get(1)));
                cardView3.findViewById(R.id.iv_head3).setOnClickListener(new HeadClickListener(list.get(2)));
                if(adapter.getHeaderLayoutCount() == 0){
                    adapter.addHeaderView(header);
                }else {
                    adapter.removeAllHeaderView();
                    adapter.addHeaderView(header);
                }
                hideLoading();
            }
        }
        // Live buttons are wired for as many cards as there are entries, in both branches; a tap
        // does nothing when that entry has no room info.
        if(list.size() > 0){
            cardView1.findViewById(R.id.ll_live_status1).setOnClickListener(new LiveButtonClickListener(list.get(0)));
            if(list.size() > 1){
                cardView2.findViewById(R.id.ll_live_status2).setOnClickListener(new LiveButtonClickListener(list.get(1)));
                if(list.size() > 2){
                    cardView3.findViewById(R.id.ll_live_status3).setOnClickListener(new LiveButtonClickListener(list.get(2)));
                }
            }
        }
    }

    /**
     * Fills card number position (1 to 3) by building view ids from names: position 2 looks up
     * iv_head2, tv_name2, tv_amount2 and iv_follow2. The layout must define all four ids for each
     * position, or findViewById returns null and the following calls throw. Text and picture come
     * from the give side when sendOrGet is 1 and from the receive side otherwise.
     */
    public final void bindRankItem(View header, GiftRankBean.ContentBean bean, int position) {
        View itemView = header;
        int id = getResources().getIdentifier("iv_head" + position, "id", getContext().getPackageName());
        ImageView headView = header.findViewById(id);
        GlideImageLoader.loadImage((sendOrGet == 1) ? bean.getGiveProfilePicture() : bean.getReceiveProfilePicture(), headView);

        id = getResources().getIdentifier("tv_name" + position, "id", getContext().getPackageName());
        TextView userName = itemView.findViewById(id);
        userName.setText((sendOrGet == 1) ? bean.getGiveMemberNickName() : bean.getReceiveMemberNickName());
        id = getResources().getIdentifier("tv_amount" + position, "id", getContext().getPackageName());
        TextView amount = itemView.findViewById(id);
        amount.setText(String.valueOf(bean.getTotalNumber()));
        id = getResources().getIdentifier("iv_follow" + position, "id", getContext().getPackageName());
        ImageView followView = itemView.findViewById(id);
        // Follow flag 1 shows the rank_unfollow icon on a translucent grey pill; any other value
        // shows rank_follow on orange, both with 12 dp corners.
        followView.setImageResource(bean.getIsFollowMember() == 1 ? R.mipmap.rank_unfollow : R.mipmap.rank_follow);
        followView.setBackground(ShapeUtils.createRoundRect(Color.parseColor(bean.getIsFollowMember() == 1 ? "#33b2b2b2" : "#ff9e00"), StaticMethodKt.dp2px(12)));
        // The follow button is hidden and disabled on the card whose member id equals the
        // signed-in user's id, so users cannot follow themselves from a card.
        long userId = (sendOrGet == 1) ? bean.getGiveMemberId() : bean.getReceiveMemberId();
        if (userId == AppConfig.getInstance().getUserBean().getId()) {
            followView.setVisibility(View.INVISIBLE);
            followView.setEnabled(false);
        } else {
            followView.setVisibility(View.VISIBLE);
            followView.setEnabled(true);
        }
    }

    /**
     * Tells the base class this fragment wants EventBus delivery, which onEventBus relies on.
     */
    @Override
    public boolean usesEventBus() {
        return true;
    }

    /**
     * Stores both values in the arguments under "type" and "send_or_get". createAdapter reads them
     * back, so a fragment built without this factory has no arguments to read.
     */
    public static GiftRankFragment newInstance(int rankType, int sendOrGet) {
        GiftRankFragment fragment = new GiftRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", rankType);
        bundle.putInt("send_or_get", sendOrGet);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gift_rank_sub;
    }

    /**
     * Row clicks are dispatched by child view id. Positions index adapter data, which holds only
     * entries from rank 4 on because the top three are in the header.
     */
    @Override
    public void initViews() {
        super.initViews();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            // After a follow change the whole adapter is redrawn so the row shows the updated
            // flag.
            if (view.getId() == R.id.iv_follow) {
                GiftRankBean.ContentBean bean = adapter.getData().get(position);
                followRankItem(GiftRankFragment.this, bean, new OnSuccessListener() {
                    @Override
                    public void onSuccess() {
                        adapter.notifyDataSetChanged();
                    }
                });
            } else if (view.getId() == R.id.tvUserName) {
                UnicoPersonalInfoActivity.Companion.start(getActivity(), sendOrGet == 0 ? adapter.getData().get(position).getReceiveMemberId() : adapter.getData().get(position).getGiveMemberId());
            } else if (view.getId() == R.id.iv_statu) {
                // Taps within 3000 ms of the previous one are dropped, and a row without parsed
                // room info does nothing.
                if (ClickGuard.isFastClick(3000)) return;
                LiveListPageBean.LiveItemPageBean roomInfoBean = adapter.getData().get(position).getRoomInfo();
                if (roomInfoBean == null) return;
                Analytics.logEventFull("OtherPageLiveBtn", "RankListClick", "", "");
                MobclickAgent.onEvent(context, "OtherPageLiveBtn", "RankListClick");
                FragmentActivity fragmentActivity = getActivity();
                if (fragmentActivity != null) {
                    ULiveAudienceActivity.Companion.startLiveWithRefer(fragmentActivity, roomInfoBean, 1, null, -1, false);
                }
            }
        });
        // A tap on any other part of a row opens that member's profile, with the id chosen by
        // sendOrGet.
        adapter.setOnItemClickListener((adapter1, view, position) -> UnicoPersonalInfoActivity.Companion.start(getActivity(), sendOrGet == 0 ? adapter.getData().get(position).getReceiveMemberId() : adapter.getData().get(position).getGiveMemberId()));
    }

    /**
     * rankType and sendOrGet are set only here, so both stay 0 until the base class asks for the
     * adapter. The adapter also receives sendOrGet to pick its own fields.
     */
    @Override
    public GiftRankAdapter createAdapter() {
        rankType = getArguments().getInt("type");
        sendOrGet = getArguments().getInt("send_or_get");
        return new GiftRankAdapter(sendOrGet);
    }

    /** The ranking period this page shows (the "type" argument). */
    public int getType() {
        return rankType;
    }

    /**
     * Called once a follow or unfollow request succeeds, after the bean's flag has been updated,
     * so the caller can redraw from the bean.
     */
    public interface OnSuccessListener{
        public void onSuccess();
    }

    /**
     * Toggles the follow state. A bean already followed (flag 1) goes to a confirmation dialog,
     * and any other value sends a follow request at once. The member id is the receive id for
     * sendOrGet 0 and the give id otherwise.
     */
    public final void followUser(GiftRankBean.ContentBean bean, OnSuccessListener callback) {
        if (bean.getIsFollowMember() == 1) {
            confirmUnfollow(bean, callback);
        } else {
            ApiManager.getInstance().getApiService().followUser(ApiParams.getInstance().requestOwnerRoom(String.valueOf(sendOrGet == 0 ? bean.getReceiveMemberId() : bean.getGiveMemberId()), -1, ""))
                    .compose(RxTransformers.bindLifecycle(this))
                    .subscribe(new ApiObserver<ApiResult>(context) {
                        @Override
                        public void onSuccess(ApiResult result) {
                            // errcode 0 means success. The flag is set to 1 before the callback so
                            // the redraw reads the new state, then an event named by period and
                            // direction is logged. Any other code shows the server message and
                            // leaves the flag unchanged.
                            if (result.errcode == 0) {
                                bean.setIsFollowMember(1);
                                callback.onSuccess();
                                AppLogger.showMessage("关注成功");
                                switch (rankType) {
                                    case 1:
                                        Analytics.logEvent(sendOrGet == 0 ? "RankingDayFollowSuc" : "SendRankingDayFollowSuc");
                                        MobclickAgent.onEvent(GiftRankFragment.this.context, sendOrGet == 0 ? "RankingDayFollowSuc" : "SendRankingDayFollowSuc");
                                        break;
                                    case 2:
                                        Analytics.logEvent(sendOrGet == 0 ? "RankingWeekFollowSuc" : "SendRankingWeekFollowSuc");
                                        MobclickAgent.onEvent(GiftRankFragment.this.context, sendOrGet == 0 ? "RankingWeekFollowSuc" : "SendRankingWeekFollowSuc");
                                        break;
                                    case 3:
                                        Analytics.logEvent(sendOrGet == 0 ? "RankingAllFollowSuc" : "SendRankingAllFollowSuc");
                                        MobclickAgent.onEvent(GiftRankFragment.this.context, sendOrGet == 0 ? "RankingAllFollowSuc" : "SendRankingAllFollowSuc");
                                        break;
                                }
                            } else {
                                AppLogger.showMessage(result.msg);
                                ToastUtil.show(result.msg);
                            }
                        }
                    });
        }
    }

    /**
     * Shows a confirm dialog whose message formats the member's nickname into the unfollow_confirm
     * string; nothing is sent unless the positive button is pressed.
     */
    public final void confirmUnfollow(GiftRankBean.ContentBean bean, OnSuccessListener callback) {
        String name = sendOrGet == 0 ? bean.getReceiveMemberNickName() : bean.getGiveMemberNickName();
        ConfirmDialog.create(getActivity(), new UnfollowDialogListener(this, bean, callback),
                "", String.format(getString(R.string.unfollow_confirm), name),
                getString(R.string.dialog_unfollow), getString(R.string.cancel))
                .show();
    }

    /**
     * Static, so it reaches the fragment only through its explicit field. It carries the bean and
     * callback through to UnfollowCallback.
     */
    private static class UnfollowDialogListener implements ConfirmDialog.OnButtonClickListener {

        private final GiftRankFragment fragment;
        private final GiftRankBean.ContentBean bean;
        private final OnSuccessListener callback;

        public UnfollowDialogListener(GiftRankFragment fragment, GiftRankBean.ContentBean bean,
                                      OnSuccessListener callback) {
            this.fragment = fragment;
            this.bean = bean;
            this.callback = callback;
        }

        @Override
        public void onNegativeClick(DialogInterface dialog) {
            dialog.cancel();
        }

        /**
         * Closes the dialog first, then sends the unfollow request bound to the fragment's
         * lifecycle through bindLifecycle.
         */
        @Override
        public void onPositiveClick(DialogInterface dialog) {
            dialog.cancel();
            ApiManager.getInstance().getApiService().cancelFollowUser(ApiParams.getInstance().requestOwnerRoom(
                    String.valueOf(fragment.sendOrGet == 0 ? bean.getReceiveMemberId() : bean.getGiveMemberId()), -1, ""))
                    .compose(RxTransformers.bindLifecycle(fragment))
                    .subscribe(new UnfollowCallback(this, fragment.context));
        }

        /**
         * On errcode 0 it sets the flag to 0 before calling back and logs the Day, Week or All
         * unfollow event for rankType 1, 2 or 3. Otherwise it shows the server message and leaves
         * the flag unchanged.
         */
        private static class UnfollowCallback extends ApiObserver<ApiResult> {

            private final UnfollowDialogListener listener;

            public UnfollowCallback(UnfollowDialogListener listener, Context context) {
                super(context);
                this.listener = listener;
            }

            @Override
            public void onSuccess(ApiResult result) {
                if (result.errcode == 0) {
                    listener.bean.setIsFollowMember(0);
                    listener.callback.onSuccess();
                    AppLogger.showMessage("取消关注成功");
                    switch (listener.fragment.rankType) {
                        case 1:
                            Analytics.logEvent(listener.fragment.sendOrGet == 0 ? "RankingDayUnfollowSuc" : "SendRankingDayUnfollowSuc");
                            MobclickAgent.onEvent(listener.fragment.context, listener.fragment.sendOrGet == 0 ? "RankingDayUnfollowSuc" : "SendRankingDayUnfollowSuc");
                            break;
                        case 2:
                            Analytics.logEvent(listener.fragment.sendOrGet == 0 ? "RankingWeekUnfollowSuc" : "SendRankingWeekUnfollowSuc");
                            MobclickAgent.onEvent(listener.fragment.context, listener.fragment.sendOrGet == 0 ? "RankingWeekUnfollowSuc" : "SendRankingWeekUnfollowSuc");
                            break;
                        case 3:
                            Analytics.logEvent(listener.fragment.sendOrGet == 0 ? "RankingAllUnfollowSuc" : "SendRankingAllUnfollowSuc");
                            MobclickAgent.onEvent(listener.fragment.context, listener.fragment.sendOrGet == 0 ? "RankingAllUnfollowSuc" : "SendRankingAllUnfollowSuc");
                            break;
                    }
                } else {
                    ToastUtil.show(result.msg);
                    AppLogger.showMessage(result.msg);
                }
            }
        }
    }

    /**
     * Follow button on a header card. Its success callback rebinds the same card from the updated
     * bean through bindRankItemFor, since the header is filled by bindRankItem and not by the
     * adapter's row binding.
     */
    public class FollowClickListener implements View.OnClickListener {

        public View view;
        public GiftRankBean.ContentBean bean;
        public int position;

        public FollowClickListener(View view, GiftRankBean.ContentBean bean, int position) {
            this.view = view;
            this.bean = bean;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            followRankItem(GiftRankFragment.this, bean, new OnSuccessListener() {
                @Override
                public void onSuccess() {
                    bindRankItemFor(GiftRankFragment.this, view, bean, position);
                }
            });
        }
    }

    /**
     * Opens the entry's live room from a header card, with the same 3000 ms throttle and
     * missing-room check as the row button.
     */
    public class LiveButtonClickListener implements View.OnClickListener {
        public GiftRankBean.ContentBean bean;
        public LiveButtonClickListener(GiftRankBean.ContentBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            if (ClickGuard.isFastClick(3000)) return;
            LiveListPageBean.LiveItemPageBean roomInfoBean = bean.getRoomInfo();
            if (roomInfoBean == null) return;
            Analytics.logEventFull("OtherPageLiveBtn", "RankListClick", "", "");
            MobclickAgent.onEvent(context, "OtherPageLiveBtn", "RankListClick");
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                ULiveAudienceActivity.Companion.startLiveWithRefer(fragmentActivity, roomInfoBean, 1, null, -1, false);
            }
        }
    }

    /**
     * Opens the profile of the member shown on a header card, using the receive id for sendOrGet 0
     * and the give id otherwise.
     */
    public class HeadClickListener implements View.OnClickListener {
        public GiftRankBean.ContentBean bean;
        public HeadClickListener(GiftRankBean.ContentBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            UnicoPersonalInfoActivity.Companion.start(getActivity(), sendOrGet == 0 ? bean.getReceiveMemberId() : bean.getGiveMemberId());
        }
    }
}
