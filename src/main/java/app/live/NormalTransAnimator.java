package app.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velmenia.live.core.utils.StaticMethodKt;
import com.velmenia.live.data.been.IMTransInfo;

/**
 * Runs one bullet comment of the room across one of the tracks of container, from the right edge
 * out to the left; when it has left the screen it reports its track to the listener and is idle
 * again.
 */
public class NormalTransAnimator {

    /** Height of one track, in dp; track 0 is at the top of the container. */
    private static final int TRACK_HEIGHT_DP = 36;
    /** Time the text takes to cross the container, in ms. */
    private static final long DURATION_MS = 6000;

    private final ViewGroup container;
    private final ResultCallback<Integer> listener;
    private boolean idle = true;
    private TextView textView;
    private ObjectAnimator animator;

    public NormalTransAnimator(ViewGroup container, ResultCallback<Integer> listener) {
        this.container = container;
        this.listener = listener;
    }

    public boolean isIdle() {
        return idle;
    }

    /** Shows "sender: text" of info on track index; the track is given back when the text has passed. */
    public void show(IMTransInfo info, final int index) {
        if (container == null) {
            idle = true;
            if (listener != null) {
                listener.onResult(index);
            }
            return;
        }
        idle = false;
        if (textView == null) {
            textView = new TextView(container.getContext());
            textView.setSingleLine(true);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            int padding = StaticMethodKt.dp2px(10);
            textView.setPadding(padding, 0, padding, 0);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0x66000000);
            background.setCornerRadius(StaticMethodKt.dp2px(14));
            textView.setBackground(background);
        }
        String sender = info.getUser() != null ? info.getUser().getNickName() : null;
        String content = info.getContent();
        if (content == null && info.getGift() != null) {
            content = info.getGift().getGiftName();
        }
        textView.setText(TextUtils.isEmpty(sender) ? String.valueOf(content)
                : sender + ": " + (content == null ? "" : content));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, StaticMethodKt.dp2px(28));
        if (textView.getParent() != null) {
            ((ViewGroup) textView.getParent()).removeView(textView);
        }
        container.addView(textView, params);
        textView.setY(StaticMethodKt.dp2px(TRACK_HEIGHT_DP) * index);
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        float start = container.getWidth();
        float end = -textView.getMeasuredWidth();
        textView.setTranslationX(start);

        animator = ObjectAnimator.ofFloat(textView, View.TRANSLATION_X, start, end);
        animator.setDuration(DURATION_MS);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish(index);
            }
        });
        animator.start();
    }

    private void finish(int index) {
        if (textView != null && textView.getParent() != null) {
            ((ViewGroup) textView.getParent()).removeView(textView);
        }
        if (!idle) {
            idle = true;
            animator = null;
            if (listener != null) {
                listener.onResult(index);
            }
        }
    }

    /** Stops a running comment and takes its view off the container; the track is not handed back. */
    public void release() {
        idle = true;
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        if (textView != null && textView.getParent() != null) {
            ((ViewGroup) textView.getParent()).removeView(textView);
        }
    }
}
