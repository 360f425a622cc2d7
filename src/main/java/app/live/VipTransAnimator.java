/*
 * Slides a banner across a container, reusing one lazily built row of avatar and text for every
 * showing. showVip and showLuckBox each turn their data into one line of text and hand it to play.
 * play styles the banner by VIP level, attaches it, and runs a two-step AnimatorSet. When the set
 * ends, the banner is detached, and done marks the animator idle and reports 0 to the listener.
 * release cancels without that report, and isIdle tells whether a banner is playing.
 */
package app.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmenia.live.core.utils.StaticMethodKt;
import com.velmenia.live.data.been.task.PushTaskBoxGiftItem;

import java.util.List;

/**
 * The banner of a VIP entrance (or of a lucky-box win) in container: avatar and text slide in from
 * the right, stay, and slide out to the left; then the listener gets 0 and the animator is idle.
 */
public class VipTransAnimator {

    private static final long SLIDE_MS = 500;
    private static final long STAY_MS = 2500;

    private final ViewGroup container;
    private final ResultCallback<Integer> listener;
    /**
     * True while no banner plays. play clears it, and done or release sets it again.
     */
    private boolean idle = true;
    private LinearLayout banner;
    private ImageView avatarView;
    private TextView textView;
    private AnimatorSet running;

    public VipTransAnimator(ViewGroup container, ResultCallback<Integer> listener) {
        this.container = container;
        this.listener = listener;
    }

    public boolean isIdle() {
        return idle;
    }

    /**
     * Shows the VIP banner of nickName (vipLevel) with picture; type names the occasion (e.g. an
     * entrance or "vipBuy"), linkUrl an optional page the banner opens on tap.
     */
    public void showVip(String picture, String nickName, int vipLevel, String type, final String linkUrl) {
        // A null nickname becomes empty text. For example, Ann at level 3 reads "Ann  VIP3".
        String text = (nickName == null ? "" : nickName) + "  VIP" + vipLevel;
        play(picture, text, vipLevel, linkUrl, true);
    }

    /** Shows the lucky-box win of nickName: the diamonds won and the number of gifts in the box. */
    public void showLuckBox(String headImgUrl, String nickName, int vipLevel, int luckLevel,
                            int winDiamond, List<PushTaskBoxGiftItem> giftList, boolean isShowInRoom) {
        StringBuilder text = new StringBuilder(nickName == null ? "" : nickName);
        text.append("  Lv").append(luckLevel).append("  +").append(winDiamond);
        // Gift counts are summed over the list, and a null or empty list adds nothing. For
        // example, Ann at luck level 2 winning 100 diamonds with gifts of 2 and 3 reads "Ann  Lv2
        // +100  x5".
        if (giftList != null && !giftList.isEmpty()) {
            int gifts = 0;
            for (PushTaskBoxGiftItem item : giftList) {
                gifts += item.getNum();
            }
            text.append("  x").append(gifts);
        }
        play(headImgUrl, text.toString(), vipLevel, null, isShowInRoom);
    }

    private void play(String picture, String text, int vipLevel, final String linkUrl, boolean inRoom) {
        // Without a container nothing is shown, and done reports completion at once.
        if (container == null) {
            done();
            return;
        }
        idle = false;
        // The row is built on the first play only. Later plays restyle and refill the same views.
        if (banner == null) {
            banner = new LinearLayout(container.getContext());
            banner.setOrientation(LinearLayout.HORIZONTAL);
            banner.setGravity(Gravity.CENTER_VERTICAL);
            int padding = StaticMethodKt.dp2px(4);
            banner.setPadding(padding, padding, StaticMethodKt.dp2px(12), padding);
            avatarView = new ImageView(container.getContext());
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = StaticMethodKt.dp2px(32);
            banner.addView(avatarView, new LinearLayout.LayoutParams(size, size));
            textView = new TextView(container.getContext());
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(14);
            textView.setSingleLine(true);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.leftMargin = StaticMethodKt.dp2px(8);
            banner.addView(textView, textParams);
        }
        // Each play gets a fresh background. At level 3 the gold alpha is 140+45=185, and from
        // level 8 on (140+120=260) it is capped at 255. Level 0 or below uses translucent black.
        GradientDrawable background = new GradientDrawable();
        // higher VIP levels get a stronger gold
        background.setColor(vipLevel > 0 ? Color.argb(Math.min(255, 140 + vipLevel * 15), 0xE0, 0xA1, 0x1B)
                : 0x99000000);
        background.setCornerRadius(StaticMethodKt.dp2px(20));
        banner.setBackground(background);
        GlideImageLoader.loadImage(picture, avatarView);
        textView.setText(text);
        // A tap opens linkUrl in WebActivity only when it is non-empty. Otherwise any click
        // listener left by an earlier banner is cleared.
        if (linkUrl != null && !linkUrl.isEmpty()) {
            banner.setOnClickListener(v -> com.velmenia.live.ui.activity.WebActivity.start(v.getContext(), linkUrl, ""));
        } else {
            banner.setOnClickListener(null);
        }

        // The reused banner may still hang on a parent from an earlier play. A view can have only
        // one parent, so it is detached first.
        if (banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(banner, params);
        // in the room the banner takes the entrance slot a third down the container, else the top
        banner.setY(inRoom ? container.getHeight() / 3f : StaticMethodKt.dp2px(8));
        // The banner is measured without limits so its natural width is known before layout.
        banner.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Sliding by the larger of the container width and the banner width keeps the banner
        // off-screen at both ends. For example, with a container of 1080 and a banner of 600, it
        // moves from 1080 to 0, then to -1080.
        float width = Math.max(container.getWidth(), banner.getMeasuredWidth());
        banner.setTranslationX(width);

        ObjectAnimator in = ObjectAnimator.ofFloat(banner, View.TRANSLATION_X, width, 0f);
        in.setDuration(SLIDE_MS);
        ObjectAnimator out = ObjectAnimator.ofFloat(banner, View.TRANSLATION_X, 0f, -width);
        out.setDuration(SLIDE_MS);
        // The out slide waits 2500 ms after the in slide ends, so one showing lasts 500+2500+500 =
        // 3500 ms.
        out.setStartDelay(STAY_MS);
        running = new AnimatorSet();
        running.playSequentially(in, out);
        running.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (banner != null && banner.getParent() != null) {
                    ((ViewGroup) banner.getParent()).removeView(banner);
                }
                // running is cleared before done. A play started from the listener then keeps its
                // new set rather than having it nulled afterwards.
                running = null;
                done();
            }
        });
        running.start();
    }

    private void done() {
        idle = true;
        if (listener != null) {
            listener.onResult(0);
        }
    }

    /** Stops a running banner and takes it off the container; the listener is not called. */
    public void release() {
        idle = true;
        if (running != null) {
            // The listeners are removed before cancel, because cancelling an AnimatorSet ends with
            // onAnimationEnd, which would call done and the listener.
            running.removeAllListeners();
            running.cancel();
            running = null;
        }
        if (banner != null && banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }
}
