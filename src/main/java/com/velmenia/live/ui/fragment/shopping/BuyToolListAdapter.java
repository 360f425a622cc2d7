/*
 * Shows the purchasable periods for one piece of equipment as selectable cards. The card whose
 * bean sits at selectedPosition gets gold text and the selected background, and every other card
 * gets grey text and the unselected background. A struck-through original price appears only when
 * it differs from the real price. Tapping a card while a listener is set finds the tapped bean's
 * index by identity, makes it the selection, redraws every row and then passes the bean to the
 * listener. formatPeriod turns a day count into a day or month label.
 */
package com.velmenia.live.ui.fragment.shopping;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ruffian.library.widget.RLinearLayout;
import com.velmenia.live.R;
import com.velmenia.live.data.been.EqumentPeroidBean;

import java.util.List;

public class BuyToolListAdapter extends BaseQuickAdapter<EqumentPeroidBean,BaseViewHolder> {


    /**
     * Starts at 0, so the first row is highlighted until a tap or select() changes it. If it falls
     * outside the data range, convert leaves each row's colours and background as the recycled
     * view already had them.
     */
    public int selectedPosition = 0; // 默认选中
    public PeriodSelectListener periodListener;
    public BuyToolListAdapter() {
        super(R.layout.layout_buytool_view);
    }

    /**
     * No bounds check is made here, and notifyDataSetChanged rebinds every row so the old
     * highlight is cleared too.
     */
    public void select(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void convert(final BaseViewHolder helper, final EqumentPeroidBean bean) {
        LinearLayout rll_equipment = (LinearLayout) helper.getView(R.id.rll_equipment_item);
        TextView tv_time_value = (TextView) helper.getView(R.id.tv_equipment_time);
        TextView tv_real_price = (TextView) helper.getView(R.id.tv_equipment_realprice);
        final List<EqumentPeroidBean> data = getData();
        // 选择发生变化的时候
        if (selectedPosition >= 0 && selectedPosition < data.size()) {
            // Compares by reference, not equals, so only the exact instance stored at
            // selectedPosition is highlighted. If the same instance appears twice, both rows light
            // up.
            if (data.get(selectedPosition) == bean) {
                tv_time_value.setTextColor(Color.parseColor("#B29758"));
                tv_real_price.setTextColor(Color.parseColor("#8D5B21"));
                rll_equipment.setBackgroundDrawable(mContext.getDrawable(R.drawable.shap_equipment_peroid_select_bg));
            } else {
                rll_equipment.setBackgroundDrawable(mContext.getDrawable(R.drawable.shap_equipment_peroid_unselect_bg));
                tv_time_value.setTextColor(Color.parseColor("#545454"));
                tv_real_price.setTextColor(Color.parseColor("#FFB439"));
            }
        }


        helper.setText(R.id.tv_equipment_time, formatPeriod(bean.getPeriodDayDisp()));
        long normalPrice = bean.getNormalPrice();
        long realPrice = bean.getRealPrice();
        helper.setText(R.id.tv_equipment_realprice, String.valueOf(realPrice));

        RLinearLayout rll_equiment_orig = helper.getView(R.id.rll_equiment_orig);
        // A zero or negative normal price hides the original price, as does one equal to the real
        // price. INVISIBLE rather than GONE keeps its space, so every card keeps the same height.
        if (normalPrice > 0 && normalPrice != realPrice) {
            rll_equiment_orig.setVisibility(View.VISIBLE);
            TextView tv_equipment_origprice = helper.getView(R.id.tv_equipment_origprice);
            // setFlags replaces the paint's flags, so anti-aliasing is set again together with the
            // strike-through.
            tv_equipment_origprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            tv_equipment_origprice.setText(String.valueOf(normalPrice));
        } else {
            rll_equiment_orig.setVisibility(View.INVISIBLE);
        }


        helper.getView(R.id.rll_equipment_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap changes nothing, not even the highlight.
                if(periodListener!=null){
                    for(int i=0;i<data.size();i++){
                        EqumentPeroidBean peroidBean = data.get(i);
                        if(peroidBean==bean){
                            selectedPosition=i;
                            notifyDataSetChanged();
                            break;
                        }
                    }
                    periodListener.onPeriodSelected(bean);
                }
            }
        });
    }

    /**
     * Integer division truncates the count. "20" gives "20 days", "45" gives "1  month", "59" also
     * gives one month, and "90" gives "3 months". A value that does not parse, including null, is
     * returned unchanged after the stack trace is printed.
     */
    public final String formatPeriod(String valueStr){
        try{
            int value = Integer.parseInt(valueStr);
            if(value<30){
                return valueStr + " " + mContext.getResources().getString(R.string.days);
            }else{
                if(1==value /30 ){
                    return "1  "+mContext.getResources().getString(R.string.month);
                }
                return String.valueOf(value/30) + " " + mContext.getResources().getString(R.string.months);
            }
        }catch(Exception e){
            e.printStackTrace();
            return valueStr;
        }
    }

    public void setPeriodListener(PeriodSelectListener listener){
        this.periodListener=listener;
    }


    public interface PeriodSelectListener {
        void onPeriodSelected(EqumentPeroidBean bean);
    }



}
