/*
 * Shows shop equipment cards. Each card gets background art picked from the item's show style, an
 * "already owned" badge when its id is in ownedIds, its image and name, and a price with trailing
 * zeros trimmed. The buy button hands the name and bean to buyListener. Tapping the avatar
 * background reports the item to avatarListener, but only when the adapter was built with style 2.
 * setOwnedIds swaps the owned list and redraws all rows. The owned check is run again at click
 * time, so it reflects the list as it is then.
 */
package com.velmenia.live.ui.fragment.shopping;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velmenia.live.R;
import com.velmenia.live.data.been.EquipmentBean;

import java.util.List;

import app.live.GlideImageLoader;
import app.live.ListUtils;

public class ShoppingListAdapter extends BaseQuickAdapter<EquipmentBean,BaseViewHolder> {
    /**
     * Only the value 2 has an effect: it enables the avatar-tap callback.
     */
    public int style;
    public BuyClickListener buyListener;
    public AvatarSelectListener avatarListener;
    /**
     * Null or empty means every item is shown as not owned.
     */
    public List<Integer> ownedIds;
    public ShoppingListAdapter(int style) {
        super(R.layout.layout_shopping_list2);
        this.style=style;
    }

    public void setBuyListener(BuyClickListener listener){
        this.buyListener=listener;
    }

    @Override
    public void convert(final BaseViewHolder helper, final EquipmentBean o) {
        // A null item leaves the recycled row with its previous content and click listeners.
        if(o==null){
            return;
        }
        boolean isOwned = isOwned(ownedIds, o);

        // ShowStyle 分类对应的是1,2,3,4 ；移动端样式是3,2,1,0
        int showStyle = Math.abs(o.getShowStyle()-4);
        bindStyle(helper,showStyle,isOwned);

        // Computed once per bind and captured by the avatar click handler, so the callback gets
        // the same text the row shows.
        final String price = formatPrice(o.getEquipmentBasePrice());

        GlideImageLoader.loadImage(o.getImgUrl(), (ImageView) helper.getView(R.id.iv_avatar));
        helper.setText(R.id.tv_avatar_name, o.getEquipmentName());
        helper.setText(R.id.tv_avatar_realprice, price);


        helper.getView(R.id.tv_shop_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buyListener != null) {
                    buyListener.onBuyClick(o.getEquipmentName(),o);
                }
            }
        });
        helper.getView(R.id.iv_avatar_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The owned check is run again here rather than reusing the bind-time value,
                // because setOwnedIds may have changed the list since.
                if (style==2 && avatarListener != null) {
                    boolean isOwned = isOwned(ownedIds, o);
                    // Passes the raw server show style, not the mapped value used for the artwork.
                    avatarListener.onAvatarSelected(o.getEquipmentId(), o.getShowStyle(), o.getEquipmentName(), price,isOwned);
                }
            }
        });
    }



    /**
     * Only 1 and 2 have their own artwork. Style 3 and every other value, 0 included, share the
     * third set.
     */
    public final void bindStyle(BaseViewHolder helper,int showStyle,boolean isOwned){
        ImageView iv_avatar_bg = helper.getView(R.id.iv_avatar_bg);
        LinearLayout ll_avatar_name_container = helper.getView(R.id.ll_avatar_name_container);
        ImageView iv_avatar_shadow = helper.getView(R.id.iv_avatar_shadow);
        TextView tv_avatar_alreadyowned = helper.getView(R.id.tv_avatar_alreadyowned);
        if(isOwned){
            tv_avatar_alreadyowned.setVisibility(View.VISIBLE);
        }else{
            tv_avatar_alreadyowned.setVisibility(View.GONE);
        }

        if(1==showStyle){
            iv_avatar_bg.setBackgroundResource(R.mipmap.shop_avatar_bg1);
            ll_avatar_name_container.setBackgroundResource(R.mipmap.shop_avatar_name_bg1);
            iv_avatar_shadow.setBackgroundResource(R.mipmap.shop_avatar_shadow_bg1);
            tv_avatar_alreadyowned.setTextColor(Color.parseColor("#F7FA62"));
        }else if(2==showStyle){
            iv_avatar_bg.setBackgroundResource(R.mipmap.shop_avatar_bg2);
            ll_avatar_name_container.setBackgroundResource(R.mipmap.shop_avatar_name_bg2);
            iv_avatar_shadow.setBackgroundResource(R.mipmap.shop_avatar_shadow_bg2);
            tv_avatar_alreadyowned.setTextColor(Color.parseColor("#CFD7E5"));
        }else if(3==showStyle){
            iv_avatar_bg.setBackgroundResource(R.mipmap.shop_avatar_bg3);
            ll_avatar_name_container.setBackgroundResource(R.mipmap.shop_avatar_name_bg3);
            iv_avatar_shadow.setBackgroundResource(R.mipmap.shop_avatar_shadow_bg3);
            tv_avatar_alreadyowned.setTextColor(Color.parseColor("#EAE3E0"));
        }else{
            iv_avatar_bg.setBackgroundResource(R.mipmap.shop_avatar_bg3);
            ll_avatar_name_container.setBackgroundResource(R.mipmap.shop_avatar_name_bg3);
            iv_avatar_shadow.setBackgroundResource(R.mipmap.shop_avatar_shadow_bg3);
            tv_avatar_alreadyowned.setTextColor(Color.parseColor("#EAE3E0"));
        }
    }


    /**
     * String.valueOf(float) gives text such as "12.5" or "3.0". Trailing zeros after the point are
     * cut, then a bare point is removed, so 3.0f becomes "3" and 12.50f becomes "12.5". Zero,
     * including -0.0, returns "0" directly.
     */
    public final String formatPrice(float price){
        String str_value = String.valueOf(price);
        if(!TextUtils.isEmpty(str_value)) {
            if(price==0){
                str_value="0";
                return str_value;
            }
            if (str_value.contains(".")) {
                while(str_value.endsWith("0")){
                    str_value = str_value.substring(0,str_value.length()-1);
                }
                if (str_value.endsWith(".")) {
                    str_value = str_value.substring(0, str_value.length() - 1);
                }
            }
        }
        return str_value;
    }



    public void setAvatarListener(AvatarSelectListener listener){
        this.avatarListener = listener;
    }

    public void setOwnedIds(List<Integer> ids){
        this.ownedIds= ids;
        notifyDataSetChanged();
    }


    /**
     * The equipment id is boxed and matched with equals through indexOf. A null or empty list
     * returns false without touching the bean.
     */
    public static boolean isOwned(List<Integer> ownedIds, EquipmentBean avatarBean) {
        boolean isOwned = false;
        if (ListUtils.isNotEmpty(ownedIds)) {
            isOwned = ownedIds.indexOf(avatarBean.getEquipmentId()) >= 0;
        }
        return isOwned;
    }


    public interface BuyClickListener {
        void onBuyClick(String name, EquipmentBean bean);
    }

    public interface AvatarSelectListener {
        void onAvatarSelected(int id, int style, String name, String price, boolean isOwned);
    }

}
