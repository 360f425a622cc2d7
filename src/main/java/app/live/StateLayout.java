/*
 * Lays loading, empty and error placeholders over a target view and switches between them and the
 * target itself. Callers configure texts, images, colors and listeners through chained setters,
 * then call a show method. Each show method records the old state and calls applyState. applyState
 * lazily inflates the three placeholder layouts into one FrameLayout, which is attached once to
 * the target's parent. Visibility changes are posted to the Activity's UI thread under a fade
 * transition, and the loading animator is started only for the loading state.
 */
package app.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmenia.live.R;

public class StateLayout {
    public ImageView loadingImage;
    public LoadingAnimatorFactory.LoadingAnimator loadingAnimator;
    public Context context;
    public View target;
    public LayoutInflater inflater;

    public View loadingView;
    public ImageView emptyImage;
    public TextView emptyDescView;
    public View emptyButton;
    public TextView emptyButtonLabel;
    public ViewGroup emptyView;

    public ViewGroup errorView;
    public ImageView errorImage;
    public TextView errorDescView;
    public View errorButton;
    public TextView errorButtonLabel;

    public FrameLayout container;

    /**
     * Set once the container has been built and attached, so later inflateViews calls only refresh
     * texts and styles and never add a second container.
     */
    public boolean inflated = false;

    // states: 1 loading, 2 empty, 3 error, 4 content
    public int state = 4;
    /**
     * Starts equal to state, so a first showContent is a no-op: applyState sees no change, and
     * nothing is inflated or attached.
     */
    public int previousState = state;

    /**
     * Read only when the container is first built; changing it afterwards does not recolor the
     * existing container.
     */
    public int backgroundColor = Color.TRANSPARENT;

    public boolean emptyDescVisible;
    public String emptyDesc;
    /**
     * When set, it is shown instead of emptyDesc, and emptyDescColor is then not applied.
     */
    public SpannableString emptyDescSpannable;
    /**
     * Resource ids of 0 mean unset, so the image from the layout file is kept.
     */
    public int emptyImageRes = 0;
    public boolean emptyImageVisible = true;
    public String emptyButtonText;
    public int emptyButtonIcon = 0;
    public int emptyButtonBackground = 0;
    public boolean emptyButtonVisible;
    /**
     * Color fields treat 0 as unset, so the layout's own color stays and a fully transparent color
     * cannot be chosen through them.
     */
    public int emptyButtonTextColor;
    public int emptyDescColor;
    public View.OnClickListener emptyButtonListener;

    public int errorImageRes = 0;
    public String errorDescText;
    public String errorButtonText;
    public int errorButtonIcon = 0;
    public int errorButtonBackground = 0;
    public Drawable errorBackground;
    public boolean errorButtonVisible;
    public int errorButtonTextColor;
    public int errorDescColor;
    public View.OnClickListener errorButtonListener;
    /**
     * Extra spacing added between description lines with multiplier 1.0; initDefaults replaces the
     * 0 here with 6.
     */
    public float descLineSpacing = 0;
    /**
     * Applied to the container's layout params only when the container is first built.
     */
    public int topMargin = 0;
    /**
     * Handed to the animator factory when the loading view is inflated, so colors must be assigned
     * before the first state change.
     */
    public int[] loadingColors = new int[]{};

    /**
     * Only stores references and defaults; no view is inflated until applyState first sees a state
     * change.
     */
    public StateLayout(Context context, View target) {
        this.context = context;
        this.target = target;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initDefaults();
    }

    public static StateLayout create(Context context, View target) {
        return new StateLayout(context, target);
    }

    public final void initDefaults() {
        backgroundColor = Color.TRANSPARENT;
        descLineSpacing = 6;
    }

    /**
     * Creates each placeholder at most once, then reapplies every stored setting on each call, so
     * setters used between state changes show up on the next change. The container is built and
     * added to the target's parent only on the first call, and that parent must be a ViewGroup
     * because of the cast.
     */
    public final void inflateViews() {
        if (loadingView == null) {
            loadingView = inflater.inflate(R.layout.def_loading_layout, null);
            loadingImage = loadingView.findViewById(R.id.widget_loading_dialog_imageview);
            initLoadingAnimation(loadingView);
        }

        if (emptyView == null) {
            emptyView = (ViewGroup) inflater.inflate(R.layout.def_empty_layout, null);
            emptyImage = emptyView.findViewById(R.id.iv_data_null);
            emptyDescView = emptyView.findViewById(R.id.tv_null_desc);
            emptyButton = emptyView.findViewById(R.id.btn_null_view);
            emptyButtonLabel = emptyView.findViewById(R.id.btn_null_text);
            // Listeners set before inflation are bound here; ones set afterwards are bound
            // directly by their setters.
            if (emptyButtonListener != null) {
                emptyButton.setOnClickListener(emptyButtonListener);
            }
        }

        if (errorView == null) {
            errorView = (ViewGroup) inflater.inflate(R.layout.def_error_layout, null);
            errorImage = errorView.findViewById(R.id.iv_error);
            errorDescView = errorView.findViewById(R.id.tv_error_desc);
            errorButton = errorView.findViewById(R.id.btn_error_view);
            errorButtonLabel = errorView.findViewById(R.id.btn_error_text);
            if (errorButtonListener != null) {
                errorButton.setOnClickListener(errorButtonListener);
            }
        }

        if (emptyImageRes != 0) {
            emptyImage.setImageResource(emptyImageRes);
        }
        emptyImage.setVisibility(emptyImageVisible ? View.VISIBLE : View.GONE);
        emptyDescView.setVisibility(emptyDescVisible ? View.VISIBLE : View.GONE);
        // A spannable description takes precedence over the plain string; if both are null the
        // text view is cleared.
        emptyDescView.setText(emptyDescSpannable == null ? emptyDesc : emptyDescSpannable);
        emptyDescView.setLineSpacing(descLineSpacing, 1.0f);
        // Applied even when it is 0, which removes the empty button's background, whereas the
        // error button keeps its layout background when its resource is unset.
        emptyButton.setBackgroundResource(emptyButtonBackground);
        emptyButtonLabel.setText(emptyButtonText);
        emptyButtonLabel.setCompoundDrawablesWithIntrinsicBounds(emptyButtonIcon, 0, 0, 0);

        if (errorImageRes != 0) {
            errorImage.setImageResource(errorImageRes);
        }
        if (!TextUtils.isEmpty(errorDescText)) {
            errorDescView.setText(errorDescText);
        }
        if (errorButtonBackground != 0) {
            errorButton.setBackgroundResource(errorButtonBackground);
        }
        // Applied after errorButtonBackground, so the drawable replaces the resource when both are
        // set.
        if (errorBackground != null) {
            errorButton.setBackground(errorBackground);
        }
        errorButtonLabel.setText(errorButtonText);
        errorButtonLabel.setCompoundDrawablesWithIntrinsicBounds(errorButtonIcon, 0, 0, 0);


        if (emptyButtonTextColor != 0) {
            emptyButtonLabel.setTextColor(emptyButtonTextColor);
        }

        if (emptyDescSpannable == null && emptyDescColor != 0) {
            emptyDescView.setTextColor(emptyDescColor);
        }

        if (errorButtonTextColor != 0) {
            errorButtonLabel.setTextColor(errorButtonTextColor);
        }
        if (errorDescColor != 0) {
            errorDescView.setTextColor(errorDescColor);
        }

        if (emptyButtonVisible) {
            emptyButton.setVisibility(View.VISIBLE);
        } else {
            emptyButton.setVisibility(View.GONE);
        }

        if (errorButtonVisible) {
            errorButton.setVisibility(View.VISIBLE);
        } else {
            errorButton.setVisibility(View.GONE);
        }
        if (!inflated) {
            container = new FrameLayout(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Margin and background color are fixed here at creation; later changes to topMargin
            // or backgroundColor are not reapplied.
            params.topMargin = topMargin;
            params.gravity = Gravity.CENTER;
            container.setBackgroundColor(backgroundColor);
            container.setLayoutParams(params);

            // FrameLayout draws later children on top, so the error view is stacked above the
            // empty and loading views.
            if (loadingView != null) {
                container.addView(loadingView);
            }
            if (emptyView != null) {
                container.addView(emptyView);
            }
            if (errorView != null) {
                container.addView(errorView);
            }
            inflated = true;
            // With no target the container is built but never attached, and applyState stops
            // before changing any visibility.
            if (target != null) {
                ((ViewGroup) (target.getParent()))
                        .addView(container);
            }
        }
    }

    /**
     * Value setters only store fields and return this for chaining; they take effect the next time
     * inflateViews runs.
     */
    public StateLayout setEmptyDescColor(int emptyDescColor) {
        this.emptyDescColor = emptyDescColor;
        return this;
    }

    public StateLayout setEmptyImageRes(int emptyImageRes) {
        this.emptyImageRes = emptyImageRes;
        return this;
    }

    public StateLayout setEmptyImageVisible(boolean emptyImageVisible) {
        this.emptyImageVisible = emptyImageVisible;
        return this;
    }

    public StateLayout setEmptyDesc(String emptyDesc) {
        this.emptyDesc = emptyDesc;
        return this;
    }

    public StateLayout setErrorButtonTextColor(int errorButtonTextColor) {
        this.errorButtonTextColor = errorButtonTextColor;
        return this;
    }

    public StateLayout setEmptyButtonTextColor(int emptyButtonTextColor) {
        this.emptyButtonTextColor = emptyButtonTextColor;
        return this;
    }

    public StateLayout setErrorButtonText(String errorButtonText) {
        this.errorButtonText = errorButtonText;
        return this;
    }

    public StateLayout setEmptyButtonBackground(int emptyButtonBackground) {
        this.emptyButtonBackground = emptyButtonBackground;
        return this;
    }

    public StateLayout setErrorBackground(Drawable errorBackground) {
        this.errorBackground = errorBackground;
        return this;
    }

    public StateLayout setEmptyDescVisible(boolean emptyDescVisible) {
        this.emptyDescVisible = emptyDescVisible;
        return this;
    }

    public StateLayout setErrorButtonVisible(boolean errorButtonVisible) {
        this.errorButtonVisible = errorButtonVisible;
        return this;
    }

    public StateLayout setEmptyButtonText(String emptyButtonText) {
        this.emptyButtonText = emptyButtonText;
        return this;
    }

    /**
     * Binds immediately if the error button already exists; otherwise inflateViews binds the
     * stored listener when it creates the button.
     */
    public StateLayout setErrorButtonListener(View.OnClickListener errorButtonListener) {
        this.errorButtonListener = errorButtonListener;
        if (errorButton != null) {
            errorButton.setOnClickListener(errorButtonListener);
        }
        return this;
    }

    public StateLayout setEmptyButtonVisible(boolean emptyButtonVisible) {
        this.emptyButtonVisible = emptyButtonVisible;
        return this;
    }

    public StateLayout setEmptyButtonListener(View.OnClickListener emptyButtonListener) {
        this.emptyButtonListener = emptyButtonListener;
        if (emptyButton != null) {
            emptyButton.setOnClickListener(emptyButtonListener);
        }
        return this;
    }

    /**
     * Each show method moves state into previousState before applying, so calling the same show
     * method twice in a row does nothing the second time.
     */
    public void showContent() {
        previousState = state;
        state = 4;
        applyState();
    }

    public void showLoading() {
        previousState = state;
        state = 1;
        applyState();
    }

    public void showEmpty() {
        previousState = state;
        state = 2;
        applyState();
    }

    public void showError() {
        previousState = state;
        state = 3;
        applyState();
    }

    /**
     * Builds a looping animator on the loading image with a duration of 40 and the current
     * loadingColors.
     */
    public final void initLoadingAnimation(View inflatedLayout) {
        loadingImage = inflatedLayout.findViewById(R.id.widget_loading_dialog_imageview);

        loadingAnimator = LoadingAnimatorFactory.getInstance().create(loadingImage, loadingColors);
        loadingAnimator.setLoop(true);
        loadingAnimator.setDuration(40L);
    }

    public final void applyState() {
        // Skips everything when the state is unchanged; for example, a second showLoading finds
        // previousState 1 and state 1.
        if (previousState == state) {
            return;
        }
        // Inflation happens before the target check, so the views exist even when no target is
        // set.
        inflateViews();

        if (target == null) {
            return;
        }

        // Begins a fade transition on the container, so the visibility changes made below animate
        // instead of switching instantly.
        TransitionManager.beginDelayedTransition(container, new Fade());

        switch (state) {
            // Each branch casts the context to Activity to post its visibility changes through
            // runOnUiThread, which runs at once when already on the UI thread.
            case 4: // content
                ((Activity) context).runOnUiThread(() -> {
                    if (loadingImage != null && loadingAnimator != null) {
                        loadingAnimator.stop();
                    }
                    if (container != null) {
                        container.setVisibility(View.GONE);
                    }
                    target.setVisibility(View.VISIBLE);
                });
                break;

            case 1: // loading
                ((Activity) context).runOnUiThread(() -> {
                    if (container != null) {
                        container.setVisibility(View.VISIBLE);
                    }
                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    if (errorView != null) {
                        errorView.setVisibility(View.GONE);
                    }
                    target.setVisibility(View.GONE);
                });
                // Animator start and stop are called on the calling thread, outside the posted
                // block that changes visibility.
                if (loadingImage != null && loadingAnimator != null) {
                    loadingAnimator.start();
                }
                break;

            case 2: // empty
                ((Activity) context).runOnUiThread(() -> {
                    if (container != null) {
                        container.setVisibility(View.VISIBLE);
                    }
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (errorView != null) {
                        errorView.setVisibility(View.GONE);
                    }
                    target.setVisibility(View.GONE);
                });
                if (loadingImage != null && loadingAnimator != null) {
                    loadingAnimator.stop();
                }
                break;

            case 3: // error
                ((Activity) context).runOnUiThread(() -> {
                    if (container != null) {
                        container.setVisibility(View.VISIBLE);
                    }
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    if (errorView != null) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                    target.setVisibility(View.GONE);
                });

                if (loadingImage != null && loadingAnimator != null) {
                    loadingAnimator.stop();
                }
                break;
        }
    }
}
