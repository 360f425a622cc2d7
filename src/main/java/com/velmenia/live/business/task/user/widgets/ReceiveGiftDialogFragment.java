/*
 * Shows a dialog for gifts the user has just received. The caller hands over the list through
 * setGiftList before the views are set up. initViews then shows one or two reward slots with a
 * rotating foreground, loads each gift image, and fills in a message naming the gifts with their
 * counts. Tapping the reward area dismisses the dialog. The view fields are filled by the matching
 * binding class.
 */
package com.velmenia.live.business.task.user.widgets;

import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.velmenia.live.R;
import com.velmenia.live.data.been.task.GiftReceiveBean;

import java.util.List;

import app.live.BaseRxDialogFragment;
import app.live.GlideImageLoader;

public class ReceiveGiftDialogFragment extends BaseRxDialogFragment {


    @BindView(R.id.reward_1)
    public ImageView reward_1;
    @BindView(R.id.reward_2)
    public ImageView reward_2;
    @BindView(R.id.content_reward_1)
    public FrameLayout content_reward_1;
    @BindView(R.id.content_reward_2)
    public FrameLayout content_reward_2;
    @BindView(R.id.foreground_1)
    public ImageView foreground_1;
    @BindView(R.id.foreground_2)
    public ImageView foreground_2;
    @BindView(R.id.message)
    public TextView message;
    @BindView(R.id.rewardContentLayout)
    public ConstraintLayout rewardContentLayout;

    /**
     * This must be set before initViews runs. If it is still null, initViews returns early, so the
     * message is never set and no tap-to-dismiss listener is attached.
     */
    public List<GiftReceiveBean> giftList;

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_gift_reward;
    }

    @Override
    public int getStyleRes() {
        return R.style.NormalDialog;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void initViews(View view) {
        // The animation is loaded before the null check. One Animation instance drives both
        // foregrounds, so they rotate together.
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        if (giftList == null) {
            return;
        }
        // With two or more gifts, both slots are shown. With one gift, or an empty list, only the
        // first slot is shown, and for an empty list the message gets an empty gift text.
        if (giftList.size() > 1) {
            content_reward_1.setVisibility(View.VISIBLE);
            content_reward_2.setVisibility(View.VISIBLE);
            foreground_1.setAnimation(rotate);
            foreground_2.setAnimation(rotate);
        } else {
            content_reward_1.setVisibility(View.VISIBLE);
            foreground_1.setAnimation(rotate);
        }
        StringBuilder giftName = new StringBuilder();
        for (int i = 0; i < giftList.size(); i++) {
            GiftReceiveBean giftReceiveBean = giftList.get(i);
            giftName.append(giftReceiveBean.getGiftName())
                    .append(" * ")
                    .append(giftReceiveBean.getGiftCount());
            if (i == 0) {
                // Only two image views exist. Index 0 goes to reward_1, and every later index
                // loads into reward_2, so with three gifts the third image replaces the second.
                GlideImageLoader.loadImage(giftReceiveBean.getGiftImg(), reward_1, R.mipmap.gift_loading);
            } else {
                GlideImageLoader.loadImage(giftReceiveBean.getGiftImg(), reward_2, R.mipmap.gift_loading);
            }
            // The separator is added between entries, so two gifts give "Rose * 2 , Car
            // * 1".
            if (i < giftList.size() - 1) {
                giftName.append(" , ");
            }
        }
        // The joined gift text is inserted into the string resource through String.format.
        message.setText(String.format(getString(R.string.result_obtained_user_task),giftName.toString()));
        rewardContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The list is only stored here. It takes effect the next time initViews runs.
     */
    public void setGiftList(List<GiftReceiveBean> giftList) {
        this.giftList = giftList;
    }

}
