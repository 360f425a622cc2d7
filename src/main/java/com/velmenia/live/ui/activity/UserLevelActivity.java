/*
 * Shows the user's level page. loadData asks the API for level info once, with the request bound
 * to the activity lifecycle through RxTransformers. The success callback then fills in the avatar,
 * a colored level label, the current and next level tags, an experience fraction and a progress
 * bar. Both colored labels are built by applyLevelColor.
 */
package com.velmenia.live.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.velmenia.live.R;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.UserLevelBean;

import dotc.common.BaseActivity;

import app.live.ApiManager;
import app.live.ApiObserver;
import app.live.GlideImageLoader;
import app.live.RxTransformers;
import app.live.StatusBarUtil;

public class UserLevelActivity extends BaseActivity {

    @BindView(R.id.iv_icon)
    ImageView iv_icon;
    @BindView(R.id.tv_level)
    TextView tvLevel;
    @BindView(R.id.tv_current_level)
    TextView tvCurrentLevel;
    @BindView(R.id.tv_next_level)
    TextView tvNextLevel;
    @BindView(R.id.up)
    TextView tvIntervalUp;
    @BindView(R.id.pb)
    ProgressBar pb;

    @Override
    public int getLayoutId() {

        return R.layout.activity_user_level;
    }

    @Override
    public void loadData() {
        ApiManager.getInstance().getApiService().getLevelInfo().compose(RxTransformers.bindToLifecycle(this))
                .subscribe(new ApiObserver<ApiResult<UserLevelBean>>(this, false) {
                    @Override
                    public void onSuccess(ApiResult<UserLevelBean> result) {
                        int currentLevel = result.data.getCurLevel();
                        int currentTotalExp = result.data.getCurLevelTotalExp();
                        int curExp = result.data.getCurExp();
                        // The span start below is three characters before the end of this string,
                        // so the format text must hold at least three characters. Example: a
                        // 10-character string and level 7 give an 11-character text, colored from
                        // index 7 to 11.
                        String expFront = getString(R.string.my_level_format);
                        GlideImageLoader.loadImage(result.data.getProfilePicture(), iv_icon);
                        // Highlights the last three characters of the label together with the level number
                        tvLevel.setText(applyLevelColor(expFront + String.valueOf(currentLevel), expFront.length() - 3, (expFront + String.valueOf(currentLevel)).length(), R.color.colorff9e00));
                        tvCurrentLevel.setText(getString(R.string.lv) + String.valueOf(currentLevel));
                        // The next level is simply currentLevel + 1; no upper bound is checked
                        // here.
                        tvNextLevel.setText(getString(R.string.lv) + String.valueOf(currentLevel + 1));
                        // Only the current experience is colored: for curExp 350 and a total of
                        // 1000 the text is "350/1000", and the span covers indices 0 to 3.
                        tvIntervalUp.setText(applyLevelColor(String.valueOf(curExp) + "/" + String.valueOf(currentTotalExp),0, (curExp + "").length(), R.color.colorff9e00));
                        // The bar uses the level's total experience as its maximum and the current
                        // experience as its position.
                        pb.setMax(currentTotalExp);
                        pb.setProgress(curExp);
                    }
                });
    }

    /**
     * Wraps the text in a builder with one foreground color span over [start, end).
     * SPAN_EXCLUSIVE_INCLUSIVE would stretch the color over text later inserted at end, but not at
     * start.
     */
    private SpannableStringBuilder applyLevelColor(String text, int start, int end, int colorResId) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(colorResId)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return stringBuilder;
    }

    @Override
    public void initView() {
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.setLightMode(true, this);
    }


    public static void start(Context context) {
        context.startActivity(new Intent(context, UserLevelActivity.class));
    }

}
