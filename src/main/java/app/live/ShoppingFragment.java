/*
 * Shows the equipment of one category in a two-column grid, opens purchase popups and tracks which
 * items are owned. onCreate reads the arguments and fixes type (1 for avatar boxes, 2 for mounts),
 * which initViews passes to the adapter and loadEquipments uses for the cache and the shop
 * request. Buy and preview clicks open a MallBottomView popup. EventBus refresh events update
 * ownedIds and the adapter, and a successful purchase shows a snackbar whose action cancels auto
 * use. Clicks and purchases are logged to both Analytics and MobclickAgent.
 */
package app.live;

import live.ApiParams;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.lxj.xpopup.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.EquipmentBean;
import com.velmenia.live.data.been.EquipmentListBean;
import com.velmenia.live.data.been.EquipmentListDataBean;
import com.velmenia.live.ui.dialog.EquipmentAnimationDialogFragment;
import com.velmenia.live.ui.fragment.shopping.ShoppingListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc   : 装扮选购
 */
public class ShoppingFragment extends BaseRxFragment {

    public RecyclerView                        recyclerView;

    public ShoppingListAdapter                 adapter;

    public String                              category;

    /**
     * Equipment type sent to the cache, the API and the popups; it stays 1 unless the category
     * argument is "Mount", which sets it to 2.
     */
    public int                                 type = 1;

    public EquipmentAnimationDialogFragment    animationDialog;

    /**
     * Equipment passed in through the "data" argument; when it is present, initViews opens its
     * purchase popup at once and a later purchase success is logged as a repurchase.
     */
    public EquipmentListDataBean.ContentBean content;

    /**
     * Origin given by the caller; the value 1 makes a purchase success also log the mall purchase
     * event, and missing arguments leave it 0.
     */
    public int                                 source;

    /**
     * Ids of owned equipment, shared with the adapter to mark items; null until a refresh event
     * fills it.
     */
    public List<Integer>                       ownedIds;

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return com.velmenia.live.R.layout.fragment_shopping;
    }

    /**
     * Serves the cached list for the current type when it is non-empty and only otherwise queries
     * the shop; adapter must already exist, since both paths call it.
     */
    public final void loadEquipments() {
        List<EquipmentBean> cachedList = EquipmentCache.Companion.getInstance().loadEquipments(type);
        if (ListUtils.isNotEmpty(cachedList)) {
            adapter.setNewData(cachedList);
        } else {
            // Requests the current type with the fixed arguments 1 and 1000.
            ApiManager.getInstance().getApiService()
                    .getEquipmentShop(ApiParams.getInstance().requestEquipmentPage(type,1,1000))
                    .compose(RxTransformers.bindToLifecycle(this))
                    .subscribe(new ApiObserver<ApiResult<EquipmentListBean>>(getContext()) {
                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                }

                @Override
                public void onSuccess(ApiResult<EquipmentListBean> result) {
                    // errcode 0 marks success; any other code leaves the shown list unchanged.
                    if (result.errcode == 0) {
                        List<EquipmentBean> listBeans = result.data.getContent();
                        if (ListUtils.isNotEmpty(listBeans)) {
                            for (EquipmentBean bean : listBeans) {
                                // Each item is stamped with the current type before it is cached.
                                bean.setEquipmentType(type);
                            }
                            EquipmentCache.Companion.getInstance().saveEquipments(listBeans);
                        }
                        // Replaces the adapter data even when the returned list is empty.
                        adapter.setNewData(listBeans);
                    } else {
                        if (adapter.getData() != null) {
                            int currentLen = adapter.getData().size();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void initData() {
        super.initData();
        loadEquipments();
    }

    @Override
    public void initViews() {
        recyclerView = mRootView.findViewById(R.id.recyclerView);
        adapter = new ShoppingListAdapter(type);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the fragment's adapter rather than the callback argument, and ignores
                // positions beyond the current list.
                List<EquipmentBean> dataList = ShoppingFragment.this.adapter.getData();
                if (dataList == null || position >= dataList.size()) {
                    return;
                }
                EquipmentBean equipmentBean = dataList.get(position);
                if (equipmentBean != null) {
                    // The event name depends on whether the item is in ownedIds, and the same name
                    // goes to both trackers.
                    boolean owned = ShoppingListAdapter.isOwned(ownedIds, equipmentBean);
                    Analytics.logAction(owned ? "MallOwnedCardCliCount" : "MallNotOwnedCardCliCount");
                    MobclickAgent.onEvent(context, owned ? "MallOwnedCardCliCount" : "MallNotOwnedCardCliCount");
                }
            }
        });
        adapter.setBuyListener(new ShoppingListAdapter.BuyClickListener() {
            @Override
            public void onBuyClick(String title, EquipmentBean bean) {
                // asCustom applies the builder's settings to the popup, which is then shown
                // directly.
                XPopup.Builder builder = new XPopup.Builder(getContext());
                BasePopupView popup = new MallBottomView(getContext(),
                        ShoppingFragment.this, title, bean.getEquipmentId(), type);
                builder.asCustom(popup);
                popup.show();

                boolean owned = ShoppingListAdapter.isOwned(ownedIds, bean);
                Analytics.logAction(owned ? "MallOwnedBuyCliCount" : "MallNotOwnedBuyCliCount");
                MobclickAgent.onEvent(context, owned ? "MallOwnedBuyCliCount" : "MallNotOwnedBuyCliCount");
            }
        });
        adapter.setAvatarListener(new ShoppingListAdapter.AvatarSelectListener() {
            @Override
            public void onAvatarSelected(int id, int price, String name, String expiresIn, boolean isMine) {
                // A new dialog is built on every selection and replaces the field, so the purchase
                // listener below dismisses the latest one.
                animationDialog = EquipmentAnimationDialogFragment.newPriceInstance(id, price, name, expiresIn, isMine, type);
                animationDialog.setListener(new EquipmentAnimationDialogFragment.OnPurchaseListener() {

                    @Override
                    public void onPurchase(int equipmentId, String buyTerm, int type) {
                        XPopup.Builder builder = new XPopup.Builder(getContext());
                        BasePopupView popup = new MallBottomView(getContext(),
                                ShoppingFragment.this, buyTerm, equipmentId, type);
                        builder.asCustom(popup);
                        popup.show();
                        animationDialog.dismiss();
                    }
                });
                // Skips showing when the activity is finishing; the class name serves as the
                // fragment tag.
                if (!getActivity().isFinishing() && !animationDialog.isAdded()) {
                    animationDialog.show(getFragmentManager(), animationDialog.getClass().getName());
                }
            }
        });
        if (content != null) {
            // Posted to the list's message queue, so the popup for the passed-in item opens after
            // initViews has returned.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    XPopup.Builder builder = new XPopup.Builder(getContext());
                    BasePopupView popup = new MallBottomView(getContext(),
                            ShoppingFragment.this, content.getEquipmentName(), content.getEquipmentId(),type);
                    builder.asCustom(popup);
                    popup.show();
                }
            });
        }
    }

    /**
     * Handles refresh events on the main thread; the event type must be non-null because a string
     * switch on null throws NullPointerException, and types other than the two below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyEquipmentSuccess(RefreshEvent refreshEvent) {
        switch (refreshEvent.type) {
            case "buy_equipment_success":
                // The value must be an Integer for this cast to unbox; for a purchase of id 42,
                // every list item with id 42 adds 42 to ownedIds and shows one snackbar.
                int newEquipmentId = (int) refreshEvent.value;
                List<EquipmentBean> dataList = adapter.getData();
                if (dataList != null) {
                    for (EquipmentBean equipmentBean : dataList) {
                        if (equipmentBean != null && equipmentBean.getEquipmentId() == newEquipmentId) {
                            if (ownedIds == null) {
                                ownedIds = new ArrayList<>();
                            }
                            ownedIds.add(Integer.valueOf(newEquipmentId));
                            adapter.setOwnedIds(ownedIds);

                            showBuySuccessSnackbar(newEquipmentId);

                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                // Both events can fire for one purchase: a passed-in item counts as a repurchase,
                // and source 1 counts as a mall purchase.
                if (content != null) {
                    Analytics.logAction("EquipRepurchaseSuc");
                    MobclickAgent.onEvent(context, "EquipRepurchaseSuc");
                }
                if (source == 1) {
                    Analytics.logAction("EquipMallPurchaseSuc");
                    MobclickAgent.onEvent(context, "EquipMallPurchaseSuc");
                }
                break;
            case "MY_EQUIPMENTS":
                // Replaces ownedIds wholesale with the integers from a comma-separated value,
                // which must be a String.
                ownedIds = ListUtils.splitToIntegers((String) refreshEvent.value, ",");
                adapter.setOwnedIds(ownedIds);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, category and content stay null, source stays 0 and type stays 1.
        if (getArguments() != null) {
            category = getArguments().getString("param1");
            content = getArguments().getParcelable("data");
            source = getArguments().getInt("source");
            // Any category other than these two keeps the default type 1.
            if ("Avatar box".equals(category)) {
                type = 1;
            } else if ("Mount".equals(category)) {
                type = 2;
            }
        }
    }

    /**
     * Asks the server to stop auto use of equipment of the current type; the success result is
     * ignored.
     */
    public final void returnEquipment() {
        ApiManager.getInstance().getApiService()
                .cancelEquipmentAutoUse(ApiParams.getInstance().requestEquipmentType(type))
                .compose(RxTransformers.bindToLifecycle(this))
                .subscribe(new ApiObserver<ApiResult<Void>>(getActivity(), true) {
                    @Override
                    public void onSuccess(ApiResult<Void> voidApiResult) {
                    }
                });
    }

    /**
     * The keys written here must match those read in onCreate: "param1", "data" and "source".
     */
    public static ShoppingFragment newInstance(String param1, EquipmentListDataBean.ContentBean contentBean, int source) {
        ShoppingFragment fragment = new ShoppingFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putParcelable("data", contentBean);
        args.putInt("source", source);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a long snackbar under the list; its text is bold up to the first comma, and its
     * action button calls returnEquipment.
     */
    public final void showBuySuccessSnackbar(long equipmentId) {
        String message = getString(com.velmenia.live.R.string.shop_snackbar_success_buy);
        int idx = message.indexOf(",");
        SpannableString sp = new SpannableString(message);
        // For a message such as "Purchased, now in use" only "Purchased" is bold; a message
        // without a comma has no bold part.
        if (idx > -1) {
            sp.setSpan(new StyleSpan(Typeface.BOLD), 0, idx, 33);
        }

        final Snackbar snackbar = Snackbar.make(recyclerView, sp, Snackbar.LENGTH_LONG);
        snackbar.setTextColor(Color.parseColor("#FFFFFF"));
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
                // Logs show and dismiss times in whole seconds since the epoch.
                AppLogger.debug("snackbar onshow: " + System.currentTimeMillis() / 1000L);
            }

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                AppLogger.debug("snackbar ondismiss: " + System.currentTimeMillis() / 1000L);
            }
        });
        snackbar.setAction(getContext().getString(com.velmenia.live.R.string.not_switch_product), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels auto use for this type, closes the snackbar and logs the tap to both
                // trackers.
                returnEquipment();
                snackbar.dismiss();
                Analytics.logAction("MallSwitchOriginalBtnCli");
                MobclickAgent.onEvent(context, "MallSwitchOriginalBtnCli");
            }
        });
        View view = snackbar.getView();
        // Restyles the snackbar's own text and action views: 12 and 10 sp text, action text in
        // normal case and weight, message capped at three lines.
        TextView tv_content = (TextView) view.findViewById(R.id.snackbar_text);
        TextView tv_action = (TextView) view.findViewById(R.id.snackbar_action);
        tv_content.setTextSize(12);
        tv_action.setTextSize(10);
        tv_action.setAllCaps(false);
        tv_action.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tv_content.setMaxLines(3);
        tv_action.setTextColor(Color.parseColor("#fcbf0f"));
        snackbar.show();
    }

}
