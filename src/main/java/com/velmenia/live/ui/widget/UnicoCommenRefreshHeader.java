/*
 * A SmartRefreshLayout pull-to-refresh header built from a LinearLayout that inflates a layout
 * holding a single ImageView. Each constructor inflates the layout and takes the frame animation
 * from the image. The library starts that animation through onStartAnimation and stops it through
 * onFinish. Drag, release, state and color callbacks are left empty, so the header only shows the
 * looping animation.
 */
package com.velmenia.live.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.velmenia.live.R;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class UnicoCommenRefreshHeader extends LinearLayout implements RefreshHeader {

    
    public Context context;
    public ImageView refreshImage;
    public AnimationDrawable  animationDrawable;

    public UnicoCommenRefreshHeader(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public UnicoCommenRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public UnicoCommenRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // The Scale spinner style tells SmartRefreshLayout how to size this header while it is
        // pulled.
        return SpinnerStyle.Scale;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onStartAnimation(RefreshLayout kernel, int height, int maxDragHeight) {
        // animationDrawable is set in every constructor, so it is non-null by the time the library
        // calls this.
        animationDrawable.start();
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int maxOffset) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(RefreshLayout kernel, int height, int maxDragHeight) {

    }

    @Override
    public boolean isHorizontalDragSupported() {
        return false;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

    }
    public final void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.unico_pull_refresh_commen_layout, this);
        refreshImage = view.findViewById(R.id.unico_pull_refresh_image);
        // The anim_list_loading drawable must be an animation-list, because the next line casts
        // the image's drawable to AnimationDrawable.
        refreshImage.setImageDrawable(getResources().getDrawable(R.drawable.anim_list_loading));
        animationDrawable = (AnimationDrawable) refreshImage.getDrawable();
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // The animation is stopped only if it is running, so repeated finishes are harmless. The
        // value 0 is returned for both successful and failed refreshes.
        if (animationDrawable != null) {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }
        return 0;
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {

    }
}
