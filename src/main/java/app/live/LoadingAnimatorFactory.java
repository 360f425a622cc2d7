/*
 * Gives out animators from one shared factory. Each animator keeps a copy of its colors and drives
 * its image from a main-thread Handler: start posts tick, and each tick applies one step, counts
 * it and posts itself again after duration. This goes on until stop is called or a non-looping run
 * ends its round.
 */
package app.live;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Makes the animators that run a loading image: one step per duration. With colors, each step
 * tints the image with the next color; without, each step turns it a further 30 degrees.
 */
public final class LoadingAnimatorFactory {
    private static final LoadingAnimatorFactory INSTANCE = new LoadingAnimatorFactory();

    private LoadingAnimatorFactory() {
    }

    public static LoadingAnimatorFactory getInstance() {
        return INSTANCE;
    }

    public LoadingAnimator create(ImageView imageView, int[] colors) {
        // A null array becomes empty, which selects rotation; the clone keeps later changes to the
        // caller's array out of the animator.
        return new LoadingAnimator(imageView, colors == null ? new int[0] : colors.clone());
    }

    public static final class LoadingAnimator {
        /** Steps in one round when not looping. */
        static final int STEPS_PER_ROUND = 12;

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final ImageView imageView;
        private final int[] colors;
        private boolean loop;
        private long duration = 40L;
        private boolean running;
        private int step;

        LoadingAnimator(ImageView imageView, int[] colors) {
            this.imageView = imageView;
            this.colors = colors;
        }

        public void setLoop(boolean loop) {
            this.loop = loop;
        }

        public void setDuration(long duration) {
            // Values below 1 ms are raised to 1, so zero or a negative value still gives a
            // positive delay.
            this.duration = Math.max(1L, duration);
        }

        public boolean isRunning() {
            return running;
        }

        public void start() {
            // A start while running is ignored, so only one chain of ticks exists; each new start
            // begins again at step 0.
            if (running || imageView == null) return;
            running = true;
            step = 0;
            handler.post(tick);
        }

        public void stop() {
            running = false;
            // removeCallbacks drops the queued tick, and any tick that still runs returns at once
            // because running is false.
            handler.removeCallbacks(tick);
        }

        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (!running) return;
                if (colors.length > 0) {
                    // SRC_IN paints the image's opaque pixels in the color; with 3 colors, steps
                    // 0, 1, 2, 3 use colors 0, 1, 2, 0.
                    imageView.setColorFilter(colors[step % colors.length], PorterDuff.Mode.SRC_IN);
                } else {
                    // Step 5 turns the image to 150 degrees; step 12 comes back to 0.
                    imageView.setRotation((step * 30) % 360);
                }
                step++;
                // A round is 12 steps, or one per color when there are more colors; with 15 colors
                // the run stops after step 14, so each color is shown once.
                if (!loop && step >= Math.max(STEPS_PER_ROUND, colors.length)) {
                    running = false;
                    return;
                }
                handler.postDelayed(this, duration);
            }
        };
    }
}
