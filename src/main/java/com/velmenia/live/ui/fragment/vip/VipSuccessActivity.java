/*
 * Confirmation screen shown after a VIP purchase. start() puts the privilege details, the purchase
 * result and a display name into the intent, and initView reads them back under the same keys. A
 * missing details bean closes the screen at once. Otherwise a three-column privilege grid is
 * built, with a header showing the level badge, a success message naming the user and the expiry
 * date. For levels above 3, a full-screen animation plays once the content layout is ready. The
 * button only closes the screen.
 */
package com.velmenia.live.ui.fragment.vip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.ruffian.library.widget.RTextView;
import com.velmenia.live.R;
import com.velmenia.live.data.been.BuyVipBean;
import com.velmenia.live.data.been.vip.VipDetailBean;

import dotc.common.BaseActivity;

import app.live.DateUtils;
import app.live.AppConfig;
import app.live.StatusBarUtil;
import app.live.ResultCallback;
import app.live.VipBadgeHelper;
import app.live.VipTransAnimator;

public class VipSuccessActivity extends BaseActivity {
    /**
     * These three fields are filled by VipSuccessActivity_ViewBinding.
     */
    @BindView(R.id.btn)
    public RTextView btn;
    @BindView(R.id.recycle)
    public RecyclerView recycle;
    @BindView(R.id.cl_content)
    public ConstraintLayout cl_content;
    public View headView;
    public ImageView im_vip_header;
    public TextView tv_text;
    public VipAdapter vipAdapter;
    public VipDetailBean bean;
    public TextView tv_time;
    public String name;

    public BuyVipBean buyVipBean;
    public VipTransAnimator vipDelegate;

    @Override
    public void beforeInitView() {
        super.beforeInitView();
        StatusBarUtil.setLightMode(true, this);
    }

    @Override
    public boolean usesStatusBar() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip_success;
    }

    /**
     * The extra keys must match those read in initView. The purchase result travels under
     * "DATA_TIME".
     */
    public static void start(Context context, VipDetailBean bean,BuyVipBean buyVipBean, String name) {
        Intent intent = new Intent(context, VipSuccessActivity.class);
        intent.putExtra("DATA_BEAN", bean);
        intent.putExtra("DATA_TIME", buyVipBean);
        intent.putExtra("DATA_NAME", name);
        context.startActivity(intent);
    }

    @Override
    public void loadData() {
    }

    @Override
    @SuppressLint("StringFormatMatches")
    public void initView() {
        bean = getIntent().getParcelableExtra("DATA_BEAN");
        buyVipBean = getIntent().getParcelableExtra("DATA_TIME");
        name = getIntent().getStringExtra("DATA_NAME");
        // Leaves before any view setup, so nothing below runs without the details bean.
        if (bean == null) {
            finish();
            return;
        }
        vipAdapter = new VipAdapter();
        recycle.setLayoutManager(new GridLayoutManager(this, 3));
        recycle.setAdapter(vipAdapter);

        // Passing recycle as parent with attachToRoot false gives the header RecyclerView layout
        // params. The adapter attaches it later with addHeaderView.
        headView = LayoutInflater.from(this).inflate(R.layout.layout_vip_buy_success_view, recycle, false);
        im_vip_header = (ImageView) headView.findViewById(R.id.im_vip_header);
        tv_time = (TextView) headView.findViewById(R.id.tv_time);
        tv_text = (TextView) headView.findViewById(R.id.tv_text);
        // 头像使用会员等级图标
        int vipIcon = VipBadgeHelper.getVipIconRes(buyVipBean.getVipLevel());
        im_vip_header.setImageResource(vipIcon);
        tv_text.setText(getString(R.string.success_to_open, name));
        // An expiry time of 0 leaves tv_time with whatever the layout gives it. Otherwise the date
        // is shown as, for example, 2024.03.01.
        if (buyVipBean.getExpireTime() != 0) {
            tv_time.setText(getString(R.string.vip_valid_until) + ":" + DateUtils.formatDate(buyVipBean.getExpireTime(), "yyyy.MM.dd"));
        }
        vipAdapter.addHeaderView(headView);

        vipAdapter.setNewData(bean.getPrivilegeList());

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // post defers the animation until cl_content has been attached and laid out, because the
        // animator draws into it.
        if(buyVipBean.getVipLevel()>3){
            // 展示VIP开通效果
            cl_content.post(()->{
                showVipEffect(buyVipBean.getVipLevel());
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The animator is created once and reused, and its result callback does nothing. It shows the
     * current user's picture and nickname from AppConfig with the tag "vipBuy".
     */
    public final void showVipEffect(int vipLevel){
        if(vipDelegate==null){
            vipDelegate=new VipTransAnimator(cl_content, new ResultCallback<Integer>() {
                @Override
                public void onResult(Integer value) {
                }
            });
        }
        vipDelegate.showVip(AppConfig.getInstance().getUserBean().getProfilePicture(),
                AppConfig.getInstance().getUserBean().getNickName(),
                vipLevel
                ,"vipBuy"
                ,"");
    }

}
