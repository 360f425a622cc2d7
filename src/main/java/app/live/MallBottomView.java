/*
 * Shows a bottom popup for buying one piece of equipment. onCreate builds a horizontal list of
 * purchase periods, fetches the periods and the user's balance from the API, and wires the buy
 * button. A tap compares the selected period's real price with the balance and either calls
 * purchaseEquipment or opens insufficientDialog, whose buttons come back to onCancel and
 * onConfirm. selectedPeriod, userChargeData and rechargeFlag are shared state: the network
 * callbacks, the list listener and the dialog write them, and the buy path reads them. A
 * successful purchase notifies buyCallback, posts refresh events on EventBus and dismisses the
 * popup.
 */
package app.live;

import live.ApiParams;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.BottomPopupView;
import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment;
import com.velmenia.live.core.utils.StaticMethodKt;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.EqumentPeroidBean;
import com.velmenia.live.data.been.charge.UserChargeData;
import com.velmenia.live.ui.fragment.shopping.BuyToolListAdapter;

import io.rong.imkit.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class MallBottomView extends BottomPopupView implements ConfirmDialog.OnButtonClickListener {

    public BaseRxFragment host;
    public String title;

    public RecyclerView recyclerView;
    public BuyToolListAdapter adapter;
    public TextView priceText;
    public TextView buyButton;
    /**
     * Stays null until loadUserCharge gets errcode 0, and while it is null the buy button does
     * nothing.
     */
    public UserChargeData userChargeData;
    /**
     * Set to the first period once periods load and replaced by list taps; buying needs it
     * non-null.
     */
    public EqumentPeroidBean selectedPeriod;
    /**
     * Optional, and checked for null before onBuySuccess is called.
     */
    public BuyCallback buyCallback;
    public Context hostContext;
    /**
     * Created once in the constructor and reused for every insufficient-balance prompt, with this
     * popup as its button listener.
     */
    public ConfirmDialog insufficientDialog;
    public int equipmentId;
    /**
     * Always overwritten by the constructor; 1 selects the FROM_MALL_FRAME recharge source, and
     * the value is forwarded with the refresh events.
     */
    public int source = 1;
    /**
     * Set by onConfirm after opening the payment dialog and never cleared here, so any later
     * successful purchase from this popup also logs MallRechargeSucBackAndBuySuc.
     */
    public boolean rechargeFlag = false;

    public MallBottomView(Context context, BaseRxFragment host, String title, int equipmentId, int source) {
        super(context);
        hostContext = context;
        this.host = host;
        insufficientDialog = new ConfirmDialog(getContext());
        this.title = title;
        this.equipmentId = equipmentId;
        this.source = source;
    }

    @Override
    public int getImplLayoutId() {
        return com.velmenia.live.R.layout.layout_shop_bottom_view;
    }

    @Override
    public void onShow() {
        super.onShow();

    }

    @Override
    public void onCreate() {
        super.onCreate();

        recyclerView = findViewById(com.velmenia.live.R.id.recycler_view);
        adapter = new BuyToolListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setPeriodListener(new BuyToolListAdapter.PeriodSelectListener() {
            @Override
            public void onPeriodSelected(EqumentPeroidBean periodItem) {
                // Keeps the tapped period so the buy button prices and buys it, and shows that
                // period's real price.
                selectedPeriod = periodItem;
                priceText.setText(selectedPeriod.getRealPrice() + "");
            }
        });

        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(title);

        // Looked up before the two loads start because the period success handler writes the first
        // price into priceText.
        priceText = findViewById(com.velmenia.live.R.id.tv_equipment_proid_diamond);

        loadEquipmentPeriods();
        loadUserCharge();

        buyButton = findViewById(com.velmenia.live.R.id.tv_shop_buy);

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logAction("MallBuyBtnCli");
                MobclickAgent.onEvent(hostContext, "MallBuyBtnCli");

                // The balance request has not succeeded yet, so the tap is only logged and then
                // ignored.
                if (userChargeData == null) {
                    return;
                }
                // intValue drops any fraction, so a balance of 99.9 becomes 99; a price of 100
                // then opens the recharge prompt, while a price of 99 buys.
                int diamond = userChargeData.getBalance().intValue();


                // With no period loaded, nothing happens.
                if (selectedPeriod != null) {
                    // A price equal to the balance counts as enough.
                    if (selectedPeriod.getRealPrice() > diamond) {
                        Analytics.logAction("MallBalanceInsufficientWinDisplay");
                        MobclickAgent.onEvent(hostContext, "MallBalanceInsufficientWinDisplay");
                        String content = getResources().getString(com.velmenia.live.R.string.shop_recharge);
                        insufficientDialog.show(
                                "",
                                content,
                                hostContext.getString(com.velmenia.live.R.string.shop_recharge_later),
                                hostContext.getString(com.velmenia.live.R.string.shop_recharge_now), MallBottomView.this);
                    } else {
                        // equipmentId together with the period's configId identifies what to buy.
                        purchaseEquipment(equipmentId, selectedPeriod.getConfigId());
                    }
                }


            }
        });

    }

    /**
     * Requests the user's charge data, bound to the host fragment. Only errcode 0 stores it;
     * errors are swallowed and leave userChargeData as it was.
     */
    public final void loadUserCharge() {
        ApiManager.getInstance().getApiService().getChargeData()
                .compose(RxTransformers.bindToFragment(host))
                .subscribe(new SimpleSubscriber<ApiResult<UserChargeData>>() {
                    @Override
                    public void onNext(ApiResult<UserChargeData> userChargeDataApiResult) {
                        if (userChargeDataApiResult.errcode == 0) {
                            userChargeData = userChargeDataApiResult.data;
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onDismiss() {
        super.onDismiss();

    }

    /**
     * Requests the periods for equipmentId. On errcode 0 it appends them to the adapter and
     * preselects index 0 in both the adapter and selectedPeriod; on any other code it toasts the
     * server message. An empty list leaves nothing selected.
     */
    public final void loadEquipmentPeriods() {
        ApiManager.getInstance().getApiService()
                .getEquipmentBuySelection(ApiParams.getInstance().requestEquipmentById(equipmentId))
                .compose(RxTransformers.bindToFragment(host))
                .subscribe(new ApiObserver<ApiResult<List<EqumentPeroidBean>>>(host.getActivity()) {
                    @Override
                    public void onSuccess(ApiResult<List<EqumentPeroidBean>> listApiResult) {
                        if (listApiResult.errcode == 0) {
                            adapter.addData(listApiResult.data);
                            if (listApiResult.data.size() > 0) {
                                selectedPeriod = listApiResult.data.get(0);
                                priceText.setText(selectedPeriod.getRealPrice() + "");
                                adapter.select(0);
                            }
                        } else {
                            ToastUtil.show(listApiResult.msg);
                        }
                    }
                });
    }


    public final void purchaseEquipment(final int typeId, final long configId) {
        ApiManager.getInstance().getApiService().buyEquipment(ApiParams.getInstance().requestConfigEquipment(typeId, configId))
                .compose(RxTransformers.bindToFragment(host)).subscribe(new ApiObserver<ApiResult<Void>>(host.getActivity(), true) {
            @Override
            public void onSuccess(ApiResult<Void> objectApiResult) {
                // errcode 0 completes the purchase and 4005 reopens insufficientDialog through
                // showTip. Any other code is not handled in this switch, and the popup stays open.
                switch (objectApiResult.errcode) {
                    case 0:
                        if (buyCallback != null) {
                            buyCallback.onBuySuccess();
                        }
                        // Both events carry source; the second also carries typeId, so subscribers
                        // can tell which equipment was bought.
                        EventBus.getDefault().post(new RefreshEvent("com.velmenia.live.updata.mount", source));
                        EventBus.getDefault().post(new RefreshEvent("buy_equipment_success", typeId, source));

                        //购买成功
                        Analytics.logEventWithLabel("MallBuySuc", selectedPeriod.getPeriodDayDisp());
                        // Reads selectedPeriod, which on the buy-button path was non-null when the
                        // request started.
                        MobclickAgent.onEvent(hostContext, "MallBuySuc", selectedPeriod.getPeriodDayDisp());
                        //从充值页面回来直接购买成功
                        if (rechargeFlag) {
                            Analytics.logAction("MallRechargeSucBackAndBuySuc");
                            MobclickAgent.onEvent(hostContext, "MallRechargeSucBackAndBuySuc");
                        }
                        // Dismissing comes last so the callback, events and analytics run first.
                        dismiss();
                        break;
                    case 4005:
                        insufficientDialog.showTip("", "", MallBottomView.this);
                        break;
                }
            }
        });
    }


    /**
     * 钻石余额不足对话框取消按钮
     */
    @Override
    public void onCancel() {
        // Only closes the dialog and logs; the popup stays open with the same selection.
        insufficientDialog.dismiss();
        Analytics.logAction("MallBalanceInsufficientCancelBtnCli");
        MobclickAgent.onEvent(hostContext, "MallBalanceInsufficientCancelBtnCli");
    }

    /**
     * 钻石余额不足对话中的充值按钮
     */
    @Override
    public void onConfirm() {
        Analytics.logAction("MallBalanceInsufficientRechargeBtnCli");
        MobclickAgent.onEvent(hostContext, "MallBalanceInsufficientRechargeBtnCli");

        // Any source other than 1 is recorded as FROM_MALL_MOUNT.
        if (source == 1) {
            AnalyticsConstants.rechargeSource = "FROM_MALL_FRAME";
        } else {
            AnalyticsConstants.rechargeSource = "FROM_MALL_MOUNT";
        }
        // Attached to the host fragment's child fragment manager. The balance is not reloaded
        // here, so userChargeData keeps its earlier value, since loadUserCharge runs only from
        // onCreate.
        QuickPaymentDialogFragment
                .Companion
                .newInstance(0, StaticMethodKt.getResString(com.velmenia.live.R.string.title_quick_payment))
                .show(host.getChildFragmentManager());

        insufficientDialog.dismiss();

        // Marks that the user went to recharge, for the purchase-success analytics.
        rechargeFlag = true;

    }

    /**
     * Implemented by the caller and assigned to buyCallback; onBuySuccess runs only after errcode
     * 0 from the buy request.
     */
    public interface BuyCallback {
        void onBuySuccess();
    }
}
