/*
 * Shows the diamond products for one pay type and starts a purchase when a price is tapped.
 * loadData reads the pay type from the intent, observes the PaymentViewModel's charge rules and
 * CodaPay result, and requests the rules. applyRules then picks the product group whose pay type
 * matches and feeds it to a ChargeDiamondAdapter. A tap is routed by the product's pay provider to
 * a sticky EventBus post, a CodaPay request or an order creation; the last two end in
 * PayPalHelper.pay with the activity's pay type.
 */
package com.velmenia.live.business.wallet.diamonds.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velmenia.live.R;
import com.velmenia.live.business.wallet.main.ChargeDiamondAdapter;
import com.velmenia.live.core.utils.AnalyticsReportUtilsKt;
import com.velmenia.live.data.been.charge.ChargeDetailBean;
import com.velmenia.live.data.been.charge.ChargeRule;
import com.velmenia.live.data.been.charge.ChargeRuleListV3Bean;
import com.velmenia.live.ui.BaseListActivity;
import com.velmenia.live.ui.activity.WebJSActivity;

import java.util.ArrayList;
import java.util.List;

import app.live.AnalyticsConstants;
import app.live.AppConfig;
import app.live.ChargeRuleStore;
import kotlin.jvm.functions.Function1;
import app.live.GooglePayFragment;
import app.live.ItemClickListener;
import app.live.ListUtils;
import app.live.AppLogger;
import app.live.PayPalHelper;
import app.live.PaymentViewModel;
import app.live.StatusBarUtil;
import app.live.UnitValue;
import androidx.lifecycle.ViewModelProviders;

import org.greenrobot.eventbus.EventBus;

public class ProductListActivity extends BaseListActivity<ChargeDiamondAdapter> {

    /**
     * Read from the KEY_PAY_TYPE extra in loadData, defaulting to 0; it chooses the product group
     * in applyRules and is the type passed to PayPalHelper.pay.
     */
    public int payType;
    public PaymentViewModel viewModel;
    /**
     * Starts as an empty list given to the adapter in createAdapter; applyRules replaces it with
     * the matching group's list, and if no group matches it keeps its previous contents.
     */
    public List<ChargeDetailBean> chargeDetails = new ArrayList<>();

    @BindView(R.id.refreshLayout)
    public SmartRefreshLayout refreshLayout;
    @BindView(com.lxj.xpopup.R.id.recyclerView)
    public RecyclerView recyclerView;

    public static void start(Context context, int payType) {
        Intent intent = new Intent(context, ProductListActivity.class);
        intent.putExtra("KEY_PAY_TYPE", payType);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bug_diamonds;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public ChargeDiamondAdapter createAdapter() {
        // Type 0 makes the adapter print each price as money unit, display unit and amount rather
        // than through a format string.
        final ChargeDiamondAdapter mAdapter = new ChargeDiamondAdapter(chargeDetails, 0);
        mAdapter.setItemClickListener(payListener);

        return mAdapter;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    public void loadMore() {
    }

    /**
     * Float.parseFloat throws if the product's money is null or not a number, before any provider
     * branch or analytics call runs.
     */
    public final ItemClickListener<ChargeDetailBean> payListener = new ItemClickListener<ChargeDetailBean>() {
        @Override
        public void onItemClick(ChargeDetailBean data) {
            AnalyticsConstants.payMoney = Float.parseFloat(data.getMoney());
            AppLogger.log("支付-PAY_MONEY: " + AnalyticsConstants.payMoney);
            int payProvider = data.getPayProvider();
            // Provider 2 posts the bean as a sticky event, so a subscriber that registers later
            // still gets it. Provider 3 asks the view model for CodaPay, whose result returns
            // through the observer set in loadData. Providers 5, 6 and 7 create an order and pay
            // once its callback fires. Any other provider does nothing and reports no revenue.
            switch (payProvider) {
                case 2:
                    AppLogger.log("点击谷歌支付_TYPE_GOOGLE_PAY_" + AnalyticsConstants.payMoney);
                    AnalyticsReportUtilsKt.analyticsRevenue("TYPE_GOOGLE_PAY", AnalyticsConstants.payMoney);
                    EventBus.getDefault().postSticky(data);
                    break;
                case 3:
                    viewModel.requestCodaPay(data);
                    AnalyticsReportUtilsKt.analyticsRevenue("TYPE_CODAPAY_PAY", AnalyticsConstants.payMoney);
                    break;
                case 5:
                case 6:
                case 7:
                    viewModel.createOrder(ProductListActivity.this, data, new Function1<Long, kotlin.Unit>() {
                        @Override
                        public kotlin.Unit invoke(Long orderId) {
                            // The order id goes as a string together with the activity's pay type,
                            // not the product's provider.
                            PayPalHelper.pay(ProductListActivity.this, String.valueOf(orderId), payType);
                            return kotlin.Unit.INSTANCE;
                        }
                    });
                    AnalyticsReportUtilsKt.analyticsRevenue("TYPE_VN_PAY", AnalyticsConstants.payMoney);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void refresh() {
        // The new rules reach the screen through the observer registered in loadData, not through
        // a return value.
        viewModel.loadChargeRules();
    }

    @Override
    public View getStateView() {
        return refreshLayout;
    }

    @Override
    public void loadData() {
        // payType is set before the observer is attached, because applyRules filters on it.
        payType = getIntent().getIntExtra("KEY_PAY_TYPE", 0);
        viewModel = ViewModelProviders.of(this).get(PaymentViewModel.class);
        viewModel.getChargeRules().observe(this, rule -> ProductListActivity.this.applyRules(rule));
        viewModel.loadChargeRules();
        viewModel.getCodaPayResult().observe(this, codaPayBean -> PayPalHelper.pay(ProductListActivity.this, codaPayBean, payType));
    }

    @Override
    public void initView() {
        super.initView();
        refreshLayout.autoRefresh();
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.setLightMode(true, this);
        setupFeedback();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GooglePayFragment.attach(getSupportFragmentManager(), "GOOGLE_PAY_FRAGMENT_TAG_PRODUCT_LIST");
    }

    public final void applyRules(ChargeRule chargeRule) {
        // Stopped first, so the indicator ends even when the rule is null or reading it fails.
        refreshLayout.finishRefresh();

        // The rule is stored globally even when null, replacing any earlier one.
        ChargeRuleStore.Companion.getInstance().setChargeRule(chargeRule);
        if (chargeRule == null)
            return;

        try {
            List<ChargeRuleListV3Bean> chargeRuleListV3 = chargeRule.getChargeRuleListV3();
            if (chargeRuleListV3 == null) {
                stateManager.showEmpty();
                return;
            }
            // Only the first group whose pay type equals payType is used; with payType 5 and
            // groups of types 2 and 5, the second group's details are shown.
            for (ChargeRuleListV3Bean chargeDetailBeans : chargeRuleListV3) {
                if (chargeDetailBeans.getPayType() == payType) {
                    chargeDetails = chargeDetailBeans.getChargeDetail();
                    break;
                }
            }

            if (ListUtils.isNullOrEmpty(chargeDetails)) {
                stateManager.showEmpty();
                return;
            }

            stateManager.showContent();
            adapter.setNewData(chargeDetails);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupFeedback() {
        TextView tvFeedback = findViewById(R.id.tv_feedback);
        // When the flag is off, the view keeps whatever visibility the layout gives it.
        if (AppConfig.getInstance().isChargeFeedbackOpen()) {
            tvFeedback.setVisibility(View.VISIBLE);
            tvFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebJSActivity.start(ProductListActivity.this, AppConfig.getInstance().getChargeFeedbackUrl(), getString(R.string.feed_back));
                }
            });
        }
    }
}
