package app.live;

import android.view.View;

/**
 * This records each view's visibility and on-screen centre so that subclasses can base per-view
 * timing on them.
 */
public abstract class VisibilityPropagation extends Transition {

    private static final String PROPNAME_VISIBILITY =
            "android:visibilityPropagation:visibility";
    private static final String PROPNAME_VIEW_CENTER =
            "android:visibilityPropagation:center";

    /**
     * These keys are returned from getTransitionProperties, so both values are captured and
     * compared.
     */
    public static final String[] VISIBILITY_PROPAGATION_VALUES = {
            PROPNAME_VISIBILITY,
            PROPNAME_VIEW_CENTER,
    };

    @Override
    public String[] getTransitionProperties() {
        return VISIBILITY_PROPAGATION_VALUES;
    }

    /**
     * Returns the visibility stored in {@code values} under
     * {@code PROPNAME_VISIBILITY}, or {@link View#GONE} if there is none.
     *
     * @see android.view.View#getVisibility()
     */
    public int getVisibilityValue(TransitionValues values) {
        if (values == null) {
            return View.GONE;
        } else {
            Integer visibility = (Integer) values.values.get(PROPNAME_VISIBILITY);
            if (visibility == null) {
                return View.GONE;
            } else {
                return visibility;
            }
        }
    }

    /**
     * Index 0 is x and index 1 is y, and -1 means nothing was captured. Any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getViewCoordinate(TransitionValues values, int coordinateIndex) {
        if (values == null) {
            return -1;
        }
        int[] coordinates = (int[]) values.values.get(PROPNAME_VIEW_CENTER);
        if (coordinates == null) {
            return -1;
        }
        return coordinates[coordinateIndex];
    }

    /**
     * Returns the horizontal screen coordinate of the view's center stored in
     * {@code values} under {@code PROPNAME_VIEW_CENTER}, or -1 if there is none.
     */
    public int getCenterX(TransitionValues values) {
        return getViewCoordinate(values, 0);
    }

    /**
     * Returns the vertical screen coordinate of the view's center stored in
     * {@code values} under {@code PROPNAME_VIEW_CENTER}, or -1 if there is none.
     */
    public int getCenterY(TransitionValues values) {
        return getViewCoordinate(values, 1);
    }

    @Override
    public void captureValues(TransitionValues values) {
        View view = values.view;
        // A visibility already captured under "android:visibility:visibility" takes precedence
        // over the view's current state.
        Integer visibility = (Integer) values.values.get("android:visibility:visibility");
        if (visibility == null) {
            visibility = view.getVisibility();
        }
        values.values.put(PROPNAME_VISIBILITY, visibility);
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // The centre includes translation. For example, left 100, translationX 10.4 and width 51
        // give 100 + 10 + 25 = 135, since width / 2 is integer division.
        loc[0] += Math.round(view.getTranslationX());
        loc[0] += view.getWidth() / 2;
        loc[1] += Math.round(view.getTranslationY());
        loc[1] += view.getHeight() / 2;
        values.values.put(PROPNAME_VIEW_CENTER, loc);
    }
}
