/*
 * Schedules live-room animations: like hearts that float along six preset curves, danmaku-style
 * messages on three tracks, and VIP entrance banners in a single slot. Messages that arrive while
 * every track or the slot is busy wait in concurrent queues. When an animator finishes it calls
 * trackFreedListener or vipFreedListener, which mark the resource free and pull the next queued
 * item. Callers must call setScreenSize before animateHeart, because that builds the paths.
 * setContainer must come before anything is shown, and bindViews before release or clear, which
 * hide the bound layouts.
 */
package app.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.velmenia.live.business.fans.FansToastManager;
import com.velmenia.live.core.utils.StaticMethodKt;
import com.velmenia.live.data.been.IMTransInfo;
import com.velmenia.live.data.been.LuckTreasureBox;
import com.velmenia.live.data.been.VipDto;
import com.velmenia.live.ui.room_animation.HeartView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

@Deprecated
public class RoomAnimationManager {

    /**
     * Set only by release and never reset here; each heart animation frame checks it and cancels
     * itself.
     */
    public boolean released = false;

    //点赞view列表
    public List<HeartView> heartViews;
    /**
     * Reuses the first idle HeartView and marks it busy. Otherwise it creates a 24dp view at the
     * start point and adds it to both the container and the pool. Returns null once 30 views exist
     * and all are busy, and animateHeart then skips that heart.
     */
    public final HeartView obtainHeartView(Context context) {
        HeartView heartView = null;
        for (int i = 0; i < heartViews.size(); i++) {
            HeartView view = heartViews.get(i);
            if (view.isIdle()) {
                heartView = view;
                view.setIdle(false);
                break;
            }
        }
        // The 30-view cap bounds how many hearts can be on screen at once.
        if (heartView == null && heartViews.size() < 30) {
            heartView = new HeartView(context);
            heartView.setLayoutParams(new ViewGroup.LayoutParams(StaticMethodKt.dp2px(24), StaticMethodKt.dp2px(24)));
            heartView.setX(startX);
            heartView.setY(startY);
            container.addView(heartView);
            heartView.setIdle(false);
            heartViews.add(heartView);
        }
        return heartView;
    }

    //监听事件：有可用的弹幕轨道，就将缓存的IMTransInfo取出来显示
    public ResultCallback<Integer> trackFreedListener = new ResultCallback<Integer>() {
        @Override
        public void onResult(Integer index) {
            // The index is the track a NormalTransAnimator just gave up, so it must be 0 to 2.
            // Marking it true before processNextNormal lets showNormalInfo claim it for the next
            // queued message.
            trackAvailable[index] = true;
            LogUtils.INSTANCE.d("可用的弹幕轨道--->"+index);
            processNextNormal();
        }
    };

    //监听事件：VIP进出场可用，就将缓存的IMTransInfo取出来显示
    public ResultCallback<Integer> vipFreedListener = new ResultCallback<Integer>() {
        @Override
        public void onResult(Integer integer) {
            // Freeing the slot first is required, because showVipInfo only shows a banner while
            // vipSlotFree is true and otherwise requeues it.
            vipSlotFree = true;
            processNextVip();
        }
    };

    /**
     * Picks both the heart image (one of 4) and the path (one of 6) for each heart.
     */
    public Random random = new Random();

    //缓存待显示的弹幕对象IMTransInfo，若当前有可用轨道，则直接显示
    public ConcurrentLinkedQueue<IMTransInfo> pendingNormalInfos = new ConcurrentLinkedQueue<>();

    //缓存待显示的进出场消息，若当前有空闲的进出场slot，则直接显示
    public ConcurrentLinkedQueue<IMTransInfo> pendingVipInfos = new ConcurrentLinkedQueue<>();

    /**
     * 判断有没有可用的弹幕轨道，若有，设置为false占用轨道，并返回
     */
    public boolean[] trackAvailable = new boolean[]{true, true, true};
    /**
     * 判断有没有可用的进出场动画区域
     */
    public boolean vipSlotFree = true;

    /**
     * 普通弹幕动画对象池
     */
    public List<NormalTransAnimator> normalAnimators = new ArrayList<>();

    /**
     * VIP动画对象池
     */
    public List<VipTransAnimator> vipAnimators = new ArrayList<>();

    public ViewGroup container;
    /**
     * 礼物连击布局
     */
    public LottieAnimationView lottieView;

    /**
     * 中大型礼物 礼物效果区
     */
    public RelativeLayout secondaryLayout;

    /**
     * 大礼物 动效区
     */
    public RelativeLayout primaryLayout;

    public int screenWidth;
    public int screenHeight;

    /**
     * 爱心飞出位置 X
     */
    public int startX;
    /**
     * 爱心飞出位置 Y
     */
    public int startY;

    /**
     * Stays null until setScreenSize runs initPaths; animateHeart returns early while it is null.
     */
    public PathMeasure[] heartPaths;

    /**
     * 初始化爱心运动轨迹
     */
    public final void initPaths() {
        // Each path is a cubic curve relative to (startX, startY), and each ends 300dp higher. The
        // horizontal end offsets are -100, -50, -50, 0, +50 and +50 dp for paths 0 to 5, so hearts
        // drift left, straight up or right.
        heartPaths = new PathMeasure[6];

        int height50 = StaticMethodKt.dp2px(50);
        int height100 = StaticMethodKt.dp2px(100);
        int height200 = StaticMethodKt.dp2px(200);
        int height300 = StaticMethodKt.dp2px(300);

        Path path0 = new Path();
        path0.lineTo(0, 0);
        path0.moveTo(startX, startY);
        path0.rCubicTo(0, -height100, -height100, -height200, -height100, -height300);
        heartPaths[0] = new PathMeasure(path0, false);

        Path path1 = new Path();
        path1.lineTo(0, 0);
        path1.moveTo(startX, startY);
        path1.rCubicTo(0, -height200, -height50, -height200, -height50, -height300);
        heartPaths[1] = new PathMeasure(path1, false);

        Path path2 = new Path();
        path2.lineTo(0, 0);
        path2.moveTo(startX, startY);
        path2.rCubicTo(height100, -height100, 0, -height300, -height50, -height300);
        heartPaths[2] = new PathMeasure(path2, false);

        Path path3 = new Path();
        path3.lineTo(0, 0);
        path3.moveTo(startX, startY);
        path3.rCubicTo(0, -height100, height100, -height200, 0, -height300);
        heartPaths[3] = new PathMeasure(path3, false);

        Path path4 = new Path();
        path4.lineTo(0, 0);
        path4.moveTo(startX, startY);
        path4.rCubicTo(0, -height200, height50, -height200, height50, -height300);
        heartPaths[4] = new PathMeasure(path4, false);

        Path path5 = new Path();
        path5.lineTo(0, 0);
        path5.moveTo(startX, startY);
        path5.rCubicTo(-height100, -height100, 0, -height300, height50, -height300);
        heartPaths[5] = new PathMeasure(path5, false);
    }

    /**
     * 处理下一组待显示的VIP进出场
     */
    public final void processNextVip() {
        // poll returns null on an empty queue, so a freed slot with nothing waiting simply stays
        // free.
        IMTransInfo info = pendingVipInfos.poll();
        if (info != null) {
            showVipInfo(info);
        }
    }

    /**
     * 处理下一个 通用礼物/弹幕
     */
    public final void processNextNormal() {
        // Same as processNextVip: an empty queue leaves the freed track available.
        IMTransInfo info = pendingNormalInfos.poll();
        if (info != null) {
            showNormalInfo(info);
        }
    }

    /**
     * 构造函数，初始化相关属性
     */
    public RoomAnimationManager() {
        heartViews = new ArrayList<>();
        trackAvailable = new boolean[]{true, true, true};
        vipSlotFree = true;
        normalAnimators = new ArrayList<>();
        vipAnimators = new ArrayList<>();
    }

    /**
     * 显示点赞爱心小动画
     */
    public void animateHeart(Context context) {
        if (heartPaths == null) {
            return;
        }
        // Null means all 30 pooled hearts are in flight, so this like is dropped instead of
        // queued.
        final HeartView heartView = obtainHeartView(context);
        if (heartView == null) {
            return;
        }
        // nextInt(4) + 1 gives an image key from 1 to 4.
        heartView.setImageResource(HeartDrawableUtil.getHeartRes(random.nextInt(4) + 1));
        //随机选取爱心运动轨迹
        final PathMeasure pathMeasure = heartPaths[random.nextInt(6)];
        // 当前的位置坐标
        final float[] pos = new float[2];
        // The animator runs the distance along the path from 0 to this length over 3000 ms. Each
        // frame places the heart at that distance.
        final float length = pathMeasure.getLength();
        // 0~length
        ValueAnimator heartAnimator = ValueAnimator.ofFloat(0, length);
        heartAnimator.setDuration(3000);
        heartAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        heartAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            //监听运动轨迹
            public void onAnimationUpdate(ValueAnimator animation) {
                // Cancelling from inside the update stops the frames after release. The cancel
                // also fires onAnimationEnd, which returns the view to the pool.
                if (released) {
                    heartAnimator.cancel();
                    heartView.setVisibility(View.GONE);
                    return;
                }

                float value = (float) animation.getAnimatedValue();
                // t is the fraction of the path covered, from 0 to 1.
                float t = value / length;
                // Scale grows from 0 to 1 over the first 8% (0.08 × 12.5 = 1). After that it is
                // 0.5t + 1, for example 1.04 at t = 0.08 and 1.5 at t = 1.
                if (t < 0.08f) {
                    heartView.setScaleX(t * 12.5f);
                    heartView.setScaleY(t * 12.5f);
                } else {
                    heartView.setScaleX(.5f * t + 1f);
                    heartView.setScaleY(.5f * t + 1f);
                }
                // Alpha stays at 1 for the first half, then fades linearly, for example 0.5 at t =
                // 0.75 and 0 at t = 1.
                if (t > .5) {
                    heartView.setAlpha((1f - t) * 2);
                }
                //根据UpdateListener不断改变的value值，设置爱心的当前位置
                // 根据当前的进度，获取当前对应的position
                pathMeasure.getPosTan(value, pos, null);
                // 设置坐标
                heartView.setX(pos[0]);
                heartView.setY(pos[1]);
            }
        });

        // 动画生命周期
        heartAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Parks the view back at the start point and marks it idle so obtainHeartView can
                // reuse it. Alpha is left faded until the next run starts.
                heartView.setX(startX);
                heartView.setY(startY);
                heartView.setIdle(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Resets the faded alpha and the enlarged scale left by the view's previous run
                // before it moves again.
                heartView.setAlpha(1f);
                heartView.setScaleX(1.0f);
                heartView.setScaleY(1.0f);
            }
        });
        heartAnimator.start();
    }

    public void release() {
        // Raising the flag first makes heart animations cancel on their next frame. Clearing both
        // queues stops freed tracks and the freed slot from starting queued messages.
        released = true;
        if (pendingNormalInfos != null) {
            pendingNormalInfos.clear();
        }
        if (pendingVipInfos != null) {
            pendingVipInfos.clear();
        }

        FansToastManager.INSTANCE.clearAll();
        // Lottie is only hidden when it is still animating; an idle Lottie view keeps its
        // visibility.
        if (lottieView != null && lottieView.isAnimating()) {
            lottieView.setVisibility(View.GONE);
            lottieView.removeAllAnimatorListeners();
        }
        // Dereferences the bound layouts without null checks, so bindViews must have run before
        // release.
        if (primaryLayout.getVisibility() == View.VISIBLE) {
            primaryLayout.setVisibility(View.GONE);
        }
        if (secondaryLayout.getVisibility() == View.VISIBLE) {
            secondaryLayout.setVisibility(View.GONE);
        }

        // Only pooled animators are released. Those created after the pool reached 5 are not in
        // these lists and are not touched here.
        if (normalAnimators != null) {
            for (int i = 0; i < normalAnimators.size(); i++) {
                normalAnimators.get(i).release();
            }
        }
        if (vipAnimators != null) {
            for (int i = 0; i < vipAnimators.size(); i++) {
                vipAnimators.get(i).release();
            }
        }
    }

    /**
     * Rebuilds the heart paths on every call, so a new size moves where hearts leave from.
     */
    public void setScreenSize(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        if (StaticMethodKt.isRtl()) {
            // Hearts leave from one fifth of the width in a right-to-left layout, otherwise four fifths;
            // on a 1080px screen that is x = 216 or 864. They start 50dp above the bottom edge.
            startX = this.screenWidth / 5;
        } else {
            startX = this.screenWidth * 4 / 5;
        }
        startY = this.screenHeight - StaticMethodKt.dp2px(50);
        //根据屏幕和控件位置，初始化运动轨迹
        initPaths();
    }

    /**
     * 指定弹幕ViewGroup容器
     */
    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * 绑定连击礼物View和大中礼物容器View
     *
     * @param lottieView
     * @param secondaryLayout  中大型礼物 礼物效果区
     * @param primaryLayout    大礼物 动效区
     */
    public void bindViews(LottieAnimationView lottieView,
                          final RelativeLayout secondaryLayout,
                          final RelativeLayout primaryLayout) {
        lottieView.enableMergePathsForKitKatAndAbove(true);
        this.lottieView = lottieView;
        this.secondaryLayout = secondaryLayout;
        this.primaryLayout = primaryLayout;
    }

    /**
     * 提供外部调用接口，显示VIP进出场：若当前有空闲slot则直接显示，否则存入缓存队列
     */
    public void showVipInfo(IMTransInfo transInfo) {
        // The slot is claimed before the banner starts. A second message arriving meanwhile finds
        // it false and goes to the queue.
        if (vipSlotFree) {
            // Claimed here; vipFreedListener sets it back to true, or below when nothing is shown.
            vipSlotFree = false;
            VipTransAnimator vipAnimator = null;
            // Uses the first idle pooled animator. If none is idle, a new one is created; it is
            // pooled only while the pool holds fewer than 5, otherwise it is used for this banner
            // alone.
            for (int i = 0; i < vipAnimators.size(); i++) {
                if (vipAnimators.get(i).isIdle()) {
                    vipAnimator = vipAnimators.get(i);
                    break;
                }
            }
            if (vipAnimator == null) {
                vipAnimator = new VipTransAnimator(container, vipFreedListener);
                if (vipAnimators.size() < 5) {
                    vipAnimators.add(vipAnimator);
                }
            }

            VipDto vipDto = transInfo.getVipDto();
            // A message without VIP data or a VIP type starts no animator, so no listener would
            // ever free the slot. It is freed here and the next queued message is tried at once.
            // Several invalid queued messages are drained this way, one nested call each.
            if (vipDto != null && vipDto.getType() != null) {
                vipAnimator.showVip(vipDto.getProfilePicture(), vipDto.getNickName(),
                        vipDto.getVipLevel(), vipDto.getType(), vipDto.getLinkUrl());
            } else {
                vipSlotFree = true;
                processNextVip();
            }

        } else {
            // Waits until vipFreedListener frees the slot and polls it.
            pendingVipInfos.offer(transInfo);
        }
    }


    /**
     * 提供外部调用接口，显示礼物&弹幕：若当前有空闲弹幕轨道则直接显示，否则存入缓存队列
     */
    public void showNormalInfo(IMTransInfo transInfo) {
        // Claims the lowest free track. For example, with tracks {false, true, true} index becomes
        // 1 and track 1 turns false.
        int index = -1;
        for (int i = 0; i < trackAvailable.length; i++) {
            if (trackAvailable[i]) {
                trackAvailable[i] = false;
                index = i;
                break;
            }
        }
        //若遍历数组，没有找到可用轨道，则放入待显示队列
        if (index == -1) {
            // With all three tracks busy, the message waits until trackFreedListener frees one.
            pendingNormalInfos.offer(transInfo);
        } else {
            NormalTransAnimator normalAnimator = null;
            for (int i = 0; i < normalAnimators.size(); i++) {
                if (normalAnimators.get(i).isIdle()) {
                    normalAnimator = normalAnimators.get(i);
                    break;
                }
            }
            // Same pooling as the VIP animators: at most 5 are kept, and any extra one is used
            // once.
            if (normalAnimator == null) {
                normalAnimator = new NormalTransAnimator(container, trackFreedListener);
                if (normalAnimators.size() < 5) {
                    normalAnimators.add(normalAnimator);
                }
            }
            //可以找到空闲的NormalTransAnimator实例，调用其显示动画
            normalAnimator.show(transInfo, index);
        }
    }

    /**
     * 提供外部调用接口，显示幸运宝箱
     *
     * @param luckTreasureBox    宝箱信息
     * @param isShowInRoom       直播间显示
     */
    public void showLuckBox(LuckTreasureBox luckTreasureBox, boolean isShowInRoom) {
        // A null box shows nothing.
        if (luckTreasureBox == null) {
            return;
        }
        // A new animator is made for every box with no freed listener. It is not pooled and does
        // not claim vipSlotFree, so it runs alongside the VIP banner queue.
        VipTransAnimator vipAnimator = new VipTransAnimator(container, null);
        vipAnimator.showLuckBox(luckTreasureBox.getHeadImgUrl(), luckTreasureBox.getNickName(),
                luckTreasureBox.getVipLevel(), luckTreasureBox.getLuckLevel(),
                luckTreasureBox.getWinDiamond(), luckTreasureBox.getGiftList(), isShowInRoom);
    }

    /**
     * Drops only queued normal messages. Queued VIP messages and animations already running on the
     * tracks keep going. The Lottie view is cancelled rather than hidden, and the bound layouts
     * are dereferenced, so bindViews must have run first.
     */
    public void clear(){
        pendingNormalInfos.clear();
        if (lottieView != null) {
            lottieView.cancelAnimation();
        }
        if (primaryLayout.getVisibility() == View.VISIBLE) {
            primaryLayout.setVisibility(View.GONE);
        }
        if (secondaryLayout.getVisibility() == View.VISIBLE) {
            secondaryLayout.setVisibility(View.GONE);
        }
    }

}
