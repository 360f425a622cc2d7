/*
 * Implements a pull-to-refresh header that switches its icon as the drag passes the trigger point,
 * spins a background ring while refreshing, and on finish shows the last-update time. The
 * constructor inflates the layout, looks up the views, builds the spin animator and then hides
 * everything. Once a refresh starts, onStartRefresh starts the spin. onFinish stops it and
 * animates the text in. When the layout reports the None state, resetViews hides the views again
 * for the next pull.
 */
package com.scwang.smartrefresh.layout;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.Slide;
import androidx.transition.TransitionSet;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import androidx.transition.TransitionManager;
import com.velmenia.live.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.velmenia.live.core.utils.StaticMethodKt;

public class WalletDefaultPtrHeader extends FrameLayout implements RefreshHeader {

    /**
     * Views found once in the constructor; every callback assumes they are non-null, so the
     * inflated layout must contain all four ids.
     */
    public ImageView icon;
    public ImageView iconBg;
    public LinearLayout textLayout;
    public TextView textBelow;
    /**
     * Single animator reused for every refresh, so starting it twice restarts the same rotation
     * rather than stacking two.
     */
    public ObjectAnimator animator;

    public WalletDefaultPtrHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WalletDefaultPtrHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(getContext()).inflate(R.layout.view_ptr_loading, this);
        icon = findViewById(R.id.ptr_icon);
        iconBg = findViewById(R.id.ptr_icon_bg);

        textLayout = findViewById(R.id.ptr_text_layout);

        textBelow = findViewById(R.id.ptr_text_below);

        setPaddingDp(15);

        initAnimator();
        // Starts hidden; onPullMove makes the header visible only once the user actually drags.
        resetViews();
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Scale;
    }

    @Override
    public void onPullMove(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        setVisibility(VISIBLE);
        if(offset < height){
            icon.setImageResource(R.drawable.icon_ptr_grey);
        }else{
            icon.setImageResource(R.drawable.icon_ptr_threshold);
        }
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onHeaderAttach(@NonNull RefreshKernel layout, int height, int maxDragHeight) {

    }


    @Override
    public void onScrollOffset(float percent, int offset, int height){

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    /**
     * Returns every view to its idle look: the header hidden, the spin ring hidden, the grey icon
     * and no text. Being final keeps the constructor call from reaching an override.
     */
    public final void resetViews() {

        setVisibility(INVISIBLE);

        iconBg.setVisibility(INVISIBLE);
        icon.setImageResource(R.drawable.icon_ptr_grey);

        textLayout.setVisibility(GONE);
    }

    public void setPaddingDp(int vp) {
        // The same value is converted once per side, so 15 gives equal pixel padding on all four
        // edges.
        int dp = vp;
        super.setPadding(StaticMethodKt.dp2px(dp), StaticMethodKt.dp2px(dp), StaticMethodKt.dp2px(dp), StaticMethodKt.dp2px(dp));
    }

    public final void initAnimator() {

        // Rotates the ring from 0 to 360 degrees in 400 ms at constant speed and repeats until
        // ended, so it spins 2.5 turns per second.
        animator = ObjectAnimator.ofFloat(iconBg, "rotation", 0, 360);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(400);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    @Override
    public void startLoadingAnimation(RefreshLayout layout, int offset, int height) {
        icon.setImageResource(R.drawable.icon_ptr_threshold);
        iconBg.setVisibility(VISIBLE);
        // Ending a running spin first makes each call restart from 0 degrees instead of continuing
        // an old cycle.
        if (animator.isRunning()) {
            animator.end();
        }
        animator.start();

    }

    @Override
    public void onStartRefresh(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // The height and maxDragHeight values arrive here as offset and height, but only the side
        // effects matter.
        startLoadingAnimation(refreshLayout, height, maxDragHeight);
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // The transition must begin before the views change, so that the 300 ms set animates the
        // text layout fading and sliding up from the bottom.
        TransitionManager.beginDelayedTransition(this, new TransitionSet()
                .setDuration(300)
                .addTransition(new ChangeBounds())
                .addTransition(new Fade().addTarget(textLayout))
                .addTransition(new Slide(Gravity.BOTTOM).addTarget(textLayout)));
        icon.setImageResource(R.drawable.icon_ptr_loading_middle);
        animator.end();
        iconBg.setVisibility(INVISIBLE);

        textLayout.setVisibility(VISIBLE);
        textBelow.setText(String.format(getContext().getString(R.string.srl_last_update), formatDate(new Date(), "HH:mm")));

        // The number of milliseconds the layout keeps the finished header on screen before closing
        // it.
        return 700;
    }

    public String formatDate(Date date, String pattern) {
        // A new formatter per call in the device locale; "HH:mm" gives a 24-hour time such as
        // 14:05.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(date);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

        // None is the idle state after the header closes, so the views reset only when the refresh
        // cycle has fully ended.
        if(newState == RefreshState.None){
            resetViews();
        }
    }
}
