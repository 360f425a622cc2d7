/*
 * Calls three View matrix methods and quietly does nothing where the runtime lacks them. Each
 * method catches NoSuchMethodError once and clears its own static flag, so every later call in the
 * process skips that method on any instance.
 */
package app.live;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.view.View;

public class ViewMatrixHelper extends MatrixHelperBase {
    public static boolean animationMatrixSupported = true;
    public static boolean localMatrixSupported = true;
    public static boolean globalMatrixSupported = true;

    /**
     * Availability is found at run time by catching NoSuchMethodError instead of checking the API
     * level, hence the lint suppression.
     */
    @SuppressLint("NewApi")
    @Override
    public void setAnimationMatrix(View view, Matrix matrix) {
        if (animationMatrixSupported) {
            try {
                view.setAnimationMatrix(matrix);
            }
            catch (NoSuchMethodError e) {
                // Never set back to true, so the check is paid only once.
                animationMatrixSupported = false;
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void transformToLocal(View view, Matrix matrix) {
        if (localMatrixSupported) {
            try {
                view.transformMatrixToLocal(matrix);
            }
            catch (NoSuchMethodError e) {
                localMatrixSupported = false;
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void transformToGlobal(View view, Matrix matrix) {
        if (globalMatrixSupported) {
            try {
                view.transformMatrixToGlobal(matrix);
            }
            catch (NoSuchMethodError e) {
                globalMatrixSupported = false;
            }
        }
    }
}
