// Stand-in for BigImageViewPager's ImagePreview (cc.shinichi.library, androidx-6.x), which no
// registry here serves: the builder of the full-screen picture viewer. start() opens the pictures
// over the activity in a swipeable ViewPager (Glide loads the thumbnail, then the original), with
// an "n/total" indicator; a tap or the back key closes it. No pinch zoom and no download button.
package cc.shinichi.library;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import cc.shinichi.library.bean.ImageInfo;

/**
 * The builder is one shared instance whose settings stay until start() or reset() clears them.
 * start() checks them, lays a view holding a copy of the picture list over the activity's window,
 * and then resets. The library opens the pictures in its own activity instead.
 */
public class ImagePreview {
    private WeakReference<Context> contextWeakReference;
    private List<ImageInfo> imageInfoList = new ArrayList<>();
    private int index = 0;
    private boolean isShowDownButton = true;
    private int minScale = 1;
    private int mediumScale = 3;
    private int maxScale = 5;
    private int zoomTransitionDuration = 200;

    private static final class InnerClass {
        private static final ImagePreview instance = new ImagePreview();
    }

    public static ImagePreview getInstance() {
        return InnerClass.instance;
    }

    public ImagePreview setContext(@NonNull Context context) {
        this.contextWeakReference = new WeakReference<>(context);
        return this;
    }

    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImagePreview setImage(@NonNull String image) {
        List<ImageInfo> list = new ArrayList<>();
        ImageInfo info = new ImageInfo();
        info.setThumbnailUrl(image);
        info.setOriginUrl(image);
        list.add(info);
        this.imageInfoList = list;
        return this;
    }

    public ImagePreview setImageList(@NonNull List<String> imageList) {
        List<ImageInfo> list = new ArrayList<>();
        for (String image : imageList) {
            ImageInfo info = new ImageInfo();
            info.setThumbnailUrl(image);
            info.setOriginUrl(image);
            list.add(info);
        }
        this.imageInfoList = list;
        return this;
    }

    public ImagePreview setImageInfoList(@NonNull List<ImageInfo> imageInfoList) {
        this.imageInfoList = new ArrayList<>(imageInfoList);
        return this;
    }

    /**
     * The flag is kept, but nothing in this stub reads it, while the library uses it to show or
     * hide its download button.
     */
    public ImagePreview setShowDownButton(boolean showDownButton) {
        this.isShowDownButton = showDownButton;
        return this;
    }

    /**
     * The levels are checked and kept, but no zoom in this stub uses them, while the library sets
     * its zoom steps from them. For example, (1, 3, 5) passes and (1, 1, 5) throws.
     */
    public ImagePreview setScaleLevel(int min, int medium, int max) {
        if (max > medium && medium > min && min > 0) {
            this.minScale = min;
            this.mediumScale = medium;
            this.maxScale = max;
        } else {
            throw new IllegalArgumentException("max must greater to medium, medium must greater to min!");
        }
        return this;
    }

    /**
     * Kept but never read in this stub, as nothing here zooms.
     */
    public ImagePreview setZoomTransitionDuration(int zoomTransitionDuration) {
        if (zoomTransitionDuration < 0) {
            throw new IllegalArgumentException("zoomTransitionDuration must greater 0");
        }
        this.zoomTransitionDuration = zoomTransitionDuration;
        return this;
    }

    /** Clears what the last start() was given. */
    public void reset() {
        imageInfoList = new ArrayList<>();
        index = 0;
        isShowDownButton = true;
        minScale = 1;
        mediumScale = 3;
        maxScale = 5;
        zoomTransitionDuration = 200;
        contextWeakReference = null;
    }

    public void start() {
        Context context = contextWeakReference == null ? null : contextWeakReference.get();
        if (context == null) {
            throw new IllegalArgumentException("You must call 'setContext(Context context)' first!");
        }
        Activity activity = findActivity(context);
        if (activity == null) {
            throw new IllegalArgumentException("context must be a Activity!");
        }
        if (imageInfoList == null || imageInfoList.isEmpty()) {
            throw new IllegalArgumentException("Do you forget to call 'setImageInfoList(List<ImageInfo> imageInfoList)' ?");
        }
        if (index >= imageInfoList.size()) {
            throw new IllegalArgumentException("index out of range!");
        }
        new PreviewView(activity, new ArrayList<>(imageInfoList), index).open();
        reset();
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

    /** The viewer itself: a black full-screen layer over the activity's content. */
    static final class PreviewView extends FrameLayout {
        private final Activity activity;
        final ViewPager viewPager;
        final TextView indicator;

        PreviewView(Activity activity, final List<ImageInfo> images, int start) {
            super(activity);
            this.activity = activity;
            setBackgroundColor(Color.BLACK);
            setClickable(true);
            setFocusableInTouchMode(true);
            viewPager = new ViewPager(activity);
            viewPager.setId(View.generateViewId());
            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return images.size();
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                    return view == object;
                }

                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                    ImageView imageView = new ImageView(container.getContext());
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setOnClickListener(v -> close());
                    ImageInfo info = images.get(position);
                    String thumb = info.getThumbnailUrl() != null ? info.getThumbnailUrl() : info.getOriginUrl();
                    Glide.with(container.getContext()).load(info.getOriginUrl())
                            .thumbnail(Glide.with(container.getContext()).load(thumb))
                            .into(imageView);
                    container.addView(imageView, new ViewGroup.LayoutParams(-1, -1));
                    return imageView;
                }

                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    container.removeView((View) object);
                }
            });
            addView(viewPager, new LayoutParams(-1, -1));
            indicator = new TextView(activity);
            indicator.setTextColor(Color.WHITE);
            LayoutParams lp = new LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            lp.topMargin = (int) (24 * activity.getResources().getDisplayMetrics().density);
            addView(indicator, lp);
            indicator.setVisibility(images.size() > 1 ? VISIBLE : GONE);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    indicator.setText((position + 1) + "/" + images.size());
                }
            });
            viewPager.setCurrentItem(start, false);
            indicator.setText((start + 1) + "/" + images.size());
        }

        void open() {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(this, new LayoutParams(-1, -1));
            requestFocus();
        }

        void close() {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    close();
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
    }
}
