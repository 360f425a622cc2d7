/*
 * Binds each novice mission row. convert sets a title with a step counter and a gift summary,
 * registers click listeners on three action buttons, and finally picks the visible button from the
 * mission flag. There is no sign-in special case. Any exception is caught in convert.
 */
package com.velmenia.live.business.task.user.outliveroom.novice;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velmenia.live.R;
import com.velmenia.live.data.been.task.NoviceMissionBean;

import java.util.List;

public class NoviceTaskListAdapter extends BaseQuickAdapter<NoviceMissionBean.MissionListBean, BaseViewHolder> {

    public NoviceTaskListAdapter() {
        super(R.layout.item_novice_task);
    }

    @Override
    public void convert(BaseViewHolder helper, NoviceMissionBean.MissionListBean item) {
        // Exceptions are only printed. A failure skips the remaining steps, and all action buttons
        // of this row are then hidden.
        try {
            helper.setText(R.id.tv_task_title, buildTitle(item));
            helper.setText(R.id.tv_task_content, buildGiftText(item));
            helper.addOnClickListener(R.id.tv_daily_task_go);
            helper.addOnClickListener(R.id.tv_daily_task_receive);
            helper.addOnClickListener(R.id.tv_daily_task_reward_received);
            // Visibility is set last, after the listeners are attached. An unknown flag therefore
            // still leaves the listeners in place before the catch hides every button.
            setButtonVisibility(helper, item);
        } catch (Exception e) {
            e.printStackTrace();
            helper.setGone(R.id.tv_daily_task_receive, false);
            helper.setGone(R.id.tv_daily_task_go, false);
            helper.setGone(R.id.tv_daily_task_reward_received, false);
        }

    }

    /**
     * The counter is added only for more than one step. For example, "Share" at step 2 of 5 gives
     * "Share(2/5)", with "(2/5)" coloured from the title's length to the end. A single-step title
     * gets an empty span and no colour.
     */
    public final SpannableString buildTitle(NoviceMissionBean.MissionListBean item) {
        String nextStr = "";
        if (item.getMissionStep() > 1) {
            nextStr = "(" + item.getCurrentStep() + "/" + item.getMissionStep() + ")";
        }
        String price = item.getMissionTitle() + nextStr;
        SpannableString styledText = new SpannableString(price);
        styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#32CEFE")),
                item.getMissionTitle().length(), styledText.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return styledText;
    }

    /**
     * Each known flag shows exactly one button. Flag 0 shows receive, flags 1 and 2 show
     * reward-received, and flag 3 shows go. Any other flag throws, which makes convert hide all
     * three buttons.
     */
    public final void setButtonVisibility(BaseViewHolder helper, NoviceMissionBean.MissionListBean item) {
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
     * The gift list is read without a null check, so a null list throws inside convert and the
     * row's buttons are hidden. An empty list gives "". Two gifts give "Rose*2 , Car*1".
     */
    public final String buildGiftText(NoviceMissionBean.MissionListBean item) {
        StringBuilder stringBuilder = new StringBuilder();

        List<NoviceMissionBean.MissionListBean.GiftDetailBean> giftDetail = item.getGiftDetail();
        for (int i = 0; i < giftDetail.size(); i++) {
            stringBuilder.append(giftDetail.get(i).getGiftName())
                    .append("*")
                    .append(giftDetail.get(i).getGiftCount());
            if (i < giftDetail.size() - 1) {
                stringBuilder.append(" , ");
            }
        }
        return stringBuilder.toString();
    }
}
