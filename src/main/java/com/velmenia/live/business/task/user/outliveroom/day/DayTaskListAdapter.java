/*
 * Binds each daily mission row of a list. convert first sets which action button is visible from
 * the mission flag. It then shows either a single sign-in title or a task title with a gift
 * summary. For the sign-in mission, showCollectButton then overrides the button choice. buildTitle
 * adds a highlighted step counter to multi-step missions, and buildGiftText joins the gift name
 * and count pairs. Click listeners on the three action buttons are registered for the adapter's
 * child-click callback, and any exception during binding is only printed.
 */
package com.velmenia.live.business.task.user.outliveroom.day;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velmenia.live.R;
import com.velmenia.live.data.been.task.DayMissionBean;

import java.util.List;

public class DayTaskListAdapter extends BaseQuickAdapter<DayMissionBean.MissionListBean, BaseViewHolder> {

    public DayTaskListAdapter() {
        super(R.layout.item_daily_task);
    }

    @Override
    public void convert(BaseViewHolder helper, DayMissionBean.MissionListBean item) {
        // A throw anywhere below skips every later step, including the click listeners. The row is
        // then left showing whatever the recycled view last held. An unknown flag from
        // setButtonVisibility is one such throw.
        try {
            setButtonVisibility(helper, item);
            List<DayMissionBean.MissionListBean.GiftDetailBean> giftList = item.getGiftDetail();
            // A null identify throws a NullPointerException here, which the catch below absorbs,
            // so that row gets neither its titles nor its listeners.
            if (item.getMissionIdentify().equals("DAY_SIGN_IN")){
                helper.setGone(R.id.tv_task_content, false);
                helper.setGone(R.id.tv_task_title, false);
                helper.setGone(R.id.tv_sign_title, true);
                helper.setText(R.id.tv_sign_title, item.getMissionTitle());
                // This must run after setButtonVisibility, because it replaces the visibility that
                // call chose whenever the flag is not 3.
                showCollectButton(helper, item);
            }else {
                helper.setText(R.id.tv_task_content, buildGiftText(giftList));
                helper.setText(R.id.tv_task_title, buildTitle(item));
                helper.setGone(R.id.tv_task_content, true);
                helper.setGone(R.id.tv_task_title, true);
                helper.setGone(R.id.tv_sign_title, false);
            }
            helper.addOnClickListener(R.id.tv_daily_task_go);
            helper.addOnClickListener(R.id.tv_daily_task_receive);
            helper.addOnClickListener(R.id.tv_daily_task_reward_received);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each known flag leaves exactly one of the three buttons visible. Flag 0 shows receive, flags
     * 1 and 2 show reward-received, and flag 3 shows go. Any other value throws, and convert
     * catches it.
     */
    public final void setButtonVisibility(BaseViewHolder helper, DayMissionBean.MissionListBean item) {
        switch (item.getMissionFlag()) {
            case 0:
                helper.setGone(R.id.tv_daily_task_receive, true);
                helper.setGone(R.id.tv_daily_task_go,false);
                helper.setGone(R.id.tv_daily_task_reward_received,false);
                break;
            case 1:
                helper.setGone(R.id.tv_daily_task_receive,false);
                helper.setGone(R.id.tv_daily_task_go,false);
                helper.setGone(R.id.tv_daily_task_reward_received,true);
                break;
            case 2:
                helper.setGone(R.id.tv_daily_task_receive, false);
                helper.setGone(R.id.tv_daily_task_go,false);
                helper.setGone(R.id.tv_daily_task_reward_received,true);
                break;
            case 3:
                helper.setGone(R.id.tv_daily_task_receive, false);
                helper.setGone(R.id.tv_daily_task_go,true);
                helper.setGone(R.id.tv_daily_task_reward_received,false);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + item.getMissionFlag());
        }
    }


    /**
     * For the sign-in mission, every flag except 3 ends with only the receive button shown,
     * relabelled with the collect text. With flag 3, the go button chosen by setButtonVisibility
     * stays.
     */
    public final void showCollectButton(BaseViewHolder helper, DayMissionBean.MissionListBean item) {
        if (item.getMissionFlag() != 3) {
            helper.setGone(R.id.tv_daily_task_reward_received,false);
            helper.setGone(R.id.tv_daily_task_go,false);
            helper.setGone(R.id.tv_daily_task_receive,true);
            helper.setText(R.id.tv_daily_task_receive, R.string.collect_user_task);
        }
    }

    /**
     * The counter appears only when the step count is above 1. For example, title "Watch" with
     * current step 1 of 3 gives "Watch(1/3)", and only "(1/3)" is coloured. With one step, the
     * span starts and ends at the text length, so nothing is coloured.
     */
    public final SpannableString buildTitle(DayMissionBean.MissionListBean item) {
        String nextStr = "";
        if (item.getMissionStep() > 1) {
            nextStr = "(" + item.getCurrentStep() + "/" + item.getMissionStep() + ")";
        }
        String price = item.getMissionTitle() + nextStr;
        SpannableString styledText = new SpannableString(price);
        styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#32CEFE")), item.getMissionTitle().length(), styledText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return styledText;
    }

    /**
     * A null list gives an empty string. The separator goes only between entries, so two gifts
     * give "Rose*2 , Car*1".
     */
    public final String buildGiftText(List<DayMissionBean.MissionListBean.GiftDetailBean> giftList) {
        StringBuilder stringBuilder = new StringBuilder();
        if (giftList != null) {
            for (int i = 0; i < giftList.size(); i++) {
                stringBuilder.append(giftList.get(i).getGiftName())
                        .append("*")
                        .append(giftList.get(i).getGiftCount());
                if (i < giftList.size() - 1) {
                    stringBuilder.append(" , ");
                }
            }
        }

        return stringBuilder.toString();
    }

}
