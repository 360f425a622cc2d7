// Stand-in for XPopup's BasePopupView (com.lxj:xpopup 1.8.x), which no registry here serves: a
// full-screen FrameLayout that show() adds to the activity's decor view and dismiss() removes.
// On the first show the subclass's getImplLayoutId() is inflated into the content container and
// onCreate() runs; onShow()/onDismiss() follow each show/dismiss. Back key and touches outside the
// content close it as PopupInfo says. No animations.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo;
    public PopupStatus popupStatus = PopupStatus.Dismiss;
    private boolean isCreated;
    private final ContentContainer container;

    public enum PopupStatus { Show, Showing, Dismiss, Dismissing }

    public BasePopupView(Context context) {
        super(context);
        popupInfo = new PopupInfo();
        container = new ContentContainer(context);
        container.setClickable(true);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                getContentGravity()));
        setFocusableInTouchMode(true);
    }

    /** The layout id the subclass's content is inflated from; -1 for none. */
    protected int getImplLayoutId() {
        return -1;
    }

    /** Where the content sits in the full-screen popup; subclasses choose. */
    protected int getContentGravity() {
        return Gravity.CENTER;
    }

    /** Whether the content spans the full width (bottom sheets do). */
    protected boolean isContentFullWidth() {
        return false;
    }

    protected int getMaxWidth() {
        return popupInfo == null ? 0 : popupInfo.maxWidth;
    }

    protected int getMaxHeight() {
        return popupInfo == null ? 0 : popupInfo.maxHeight;
    }

    /** Inflates the implementation layout into the content container; runs once. */
    protected void initPopupContent() {
        int layoutId = getImplLayoutId();
        if (layoutId > 0 && container.getChildCount() == 0) {
            View content = LayoutInflater.from(getContext()).inflate(layoutId, container, false);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            container.addView(content, params != null ? params
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.width = isContentFullWidth() ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        lp.gravity = getContentGravity();
        container.setLayoutParams(lp);
    }

    /** Called once, after the content is inflated and before the first onShow(). */
    protected void onCreate() {
    }

    /** Called each time the popup has been added to the window. */
    protected void onShow() {
    }

    /** Called each time the popup has been removed from the window. */
    protected void onDismiss() {
    }

    public BasePopupView show() {
        if (popupStatus == PopupStatus.Show || popupStatus == PopupStatus.Showing) {
            return this;
        }
        Activity activity = findActivity(getContext());
        if (activity == null) {
            throw new IllegalArgumentException("XPopup needs an Activity context to show a popup");
        }
        popupStatus = PopupStatus.Showing;
        if (!isCreated) {
            initPopupContent();
            isCreated = true;
            onCreate();
        }
        setBackgroundColor(popupInfo != null && Boolean.TRUE.equals(popupInfo.hasShadowBg)
                ? Color.parseColor("#7F000000") : Color.TRANSPARENT);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        requestFocus();
        popupStatus = PopupStatus.Show;
        onShow();
        return this;
    }

    public void dismiss() {
        if (popupStatus == PopupStatus.Dismiss || popupStatus == PopupStatus.Dismissing) {
            return;
        }
        popupStatus = PopupStatus.Dismissing;
        clearFocus();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        popupStatus = PopupStatus.Dismiss;
        onDismiss();
    }

    /** Runs after the popup has closed. */
    public void dismissWith(Runnable afterDismiss) {
        dismiss();
        if (afterDismiss != null) {
            afterDismiss.run();
        }
    }

    public void toggle() {
        if (isShow()) {
            dismiss();
        } else {
            show();
        }
    }

    public boolean isShow() {
        return popupStatus != PopupStatus.Dismiss;
    }

    public boolean isDismiss() {
        return popupStatus == PopupStatus.Dismiss;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches the content does not consume land here: outside the content they close the
        // popup when allowed. The popup always consumes them, so views beneath get none.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Rect rect = new Rect();
            container.getHitRect(rect);
            boolean outside = !rect.contains((int) event.getX(), (int) event.getY());
            if (outside && popupInfo != null && Boolean.TRUE.equals(popupInfo.isDismissOnTouchOutside)) {
                dismiss();
            }
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isShow()) {
            if (event.getAction() == KeyEvent.ACTION_UP && popupInfo != null
                    && Boolean.TRUE.equals(popupInfo.isDismissOnBackPressed)) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Holds the implementation view and keeps it within the popup's max width and height. */
    private final class ContentContainer extends FrameLayout {
        ContentContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(clamp(widthMeasureSpec, getMaxWidth()), clamp(heightMeasureSpec, getMaxHeight()));
        }

        private int clamp(int spec, int max) {
            if (max <= 0) {
                return spec;
            }
            int mode = MeasureSpec.getMode(spec);
            int size = MeasureSpec.getSize(spec);
            if (mode == MeasureSpec.UNSPECIFIED) {
                return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
            }
            return MeasureSpec.makeMeasureSpec(Math.min(size, max), mode);
        }
    }
}
