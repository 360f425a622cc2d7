/*
 * Fills a grid of VIP privileges. Each item's sort number chooses an entry from three parallel
 * arrays: titles, coloured icons and grey icons. Items with getColourIf() == 1 get gold text and
 * the coloured icon, and all others get grey. Tapping any cell opens one shared hint popup, built
 * on the first tap. It is shown and then filled with that item's privilege and title.
 */
package com.velmenia.live.ui.fragment.vip;

import android.graphics.Color;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lxj.xpopup.core.BasePopupView;
import com.velmenia.live.R;
import com.velmenia.live.data.been.vip.VipDetailBean;

import com.lxj.xpopup.XPopup;
import app.live.VipHintView;

import me.jessyan.autosize.utils.ScreenUtils;

public class VipAdapter extends BaseQuickAdapter<VipDetailBean.PrivilegeListBean, BaseViewHolder> {
    /**
     * titleResIds, colorIcons and greyIcons must keep the same length and order, since one index
     * reads all three.
     */
    public int[] titleResIds = new int[]{
            R.string.mine_private_pic, R.string.mine_private_social, R.string.mine_private_letter,
            R.string.vip_medal, R.string.vip_ranking, R.string.vip_noble, R.string.vip_accelerated, R.string.vip_vehicle,
            R.string.vip_name, R.string.vip_frame, R.string.vip_bubbles, R.string.vip_radio, R.string.vip_identity, R.string.vip_discount, R.string.vip_service};

    public int[] colorIcons = new int[]{
            R.mipmap.im__vip_privilege13, R.mipmap.im__vip_privilege15, R.mipmap.im__vip_privilege16,
            R.mipmap.im__vip_privilege01, R.mipmap.im__vip_privilege02, R.mipmap.im__vip_privilege03, R.mipmap.im__vip_privilege04, R.mipmap.im__vip_privilege05,
            R.mipmap.im__vip_privilege06, R.mipmap.im__vip_privilege07, R.mipmap.im__vip_privilege08, R.mipmap.im__vip_privilege09,
            R.mipmap.im__vip_privilege10, R.mipmap.im__vip_privilege11, R.mipmap.im__vip_privilege12};

    public int[] greyIcons = new int[]{
            R.mipmap.im__vip_privilege13_1, R.mipmap.im__vip_privilege15_1, R.mipmap.im__vip_privilege16_1,
            R.mipmap.im__vip_privilege01_1, R.mipmap.im__vip_privilege02_1, R.mipmap.im__vip_privilege03_1, R.mipmap.im__vip_privilege04_1, R.mipmap.im__vip_privilege05_1,
            R.mipmap.im__vip_privilege06_1, R.mipmap.im__vip_privilege07_1, R.mipmap.im__vip_privilege08_1, R.mipmap.im__vip_privilege09_1,
            R.mipmap.im__vip_privilege10_1, R.mipmap.im__vip_privilege11_1, R.mipmap.im__vip_privilege12_1};

    public BasePopupView popupView;
    public VipHintView privilegeView;

    public VipAdapter() {
        super(R.layout.layout_vip_view);

    }

    @Override
    public void convert(BaseViewHolder helper, final VipDetailBean.PrivilegeListBean item) {
        // Sort values start at 1 and are turned into an array index. Sort 0 or less gives 0. Sort
        // 16 makes position 15, which equals the length and is clamped to 14. Sort 17 makes 16,
        // and subtracting the length once gives 1.
        int position = item.getSort() - 1;
        if (position < 0) {
            position = 0;
        }
        if (position > titleResIds.length) {
            position -= titleResIds.length;
        }
        if (position == titleResIds.length) {
            position = titleResIds.length - 1;
        }

        helper.setText(R.id.tv, titleResIds[position]);
        helper.setTextColor(R.id.tv, item.getColourIf() == 1 ? Color.parseColor("#B58D56") : Color.parseColor("#B9B9B9"));
        helper.setImageResource(R.id.im, item.getColourIf() == 1 ? colorIcons[position] : greyIcons[position]);
        final int finalPosition = position;
        helper.getView(R.id.lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built only once. Later taps reuse the same view and just rebind it, so content
                // from an earlier tap is replaced.
                if (popupView == null) {
                    privilegeView = new VipHintView(mContext);
                    XPopup.Builder builder = new XPopup.Builder(mContext);
                    // Caps the popup at the full screen width and height.
                    builder.maxWidth(ScreenUtils.getScreenSize(mContext)[0]);
                    builder.maxHeight(ScreenUtils.getScreenSize(mContext)[1]);
                    builder.asCustom(privilegeView);
                    popupView = privilegeView;
                }
                popupView.show();
                privilegeView.bindPrivilege(item, titleResIds[finalPosition]);
            }
        });
    }
}
