package app.live;

import android.opengl.GLES20;
import android.opengl.Matrix;

/** GLES20 helpers of the camera preview: texture creation and the projection that fits the camera frame to the view. */
public final class GlUtils {

    /** Projection that fills the view and crops the frame's overflow (keeps the frame's aspect ratio). */
    public static final int PROJECTION_TYPE = 0;
    /** Projection that shows the whole frame inside the view (letterbox). */
    public static final int PROJECTION_FIT = 1;

    private GlUtils() {
    }

    /** Creates one texture of target (GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES) with linear filtering and edge clamping. */
    public static int createTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
        return textures[0];
    }

    /**
     * An orthographic projection for a frame of frameWidth x frameHeight drawn on a view of
     * viewWidth x viewHeight, so the frame keeps its aspect ratio: PROJECTION_TYPE crops, PROJECTION_FIT letterboxes.
     */
    public static float[] getProjectionMatrix(int type, int viewWidth, int viewHeight,
                                              int frameWidth, int frameHeight) {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        if (viewWidth <= 0 || viewHeight <= 0 || frameWidth <= 0 || frameHeight <= 0) {
            return matrix;
        }
        float viewRatio = (float) viewWidth / viewHeight;
        float frameRatio = (float) frameWidth / frameHeight;
        boolean crop = type == PROJECTION_TYPE;
        // An ortho extent e shows the quad at 1/e of the view in that direction.
        if (frameRatio > viewRatio == crop) {
            // crop a wider frame, or fit a taller one: the frame's height matches the view
            float x = viewRatio / frameRatio;
            Matrix.orthoM(matrix, 0, -x, x, -1f, 1f, -1f, 1f);
        } else {
            // crop a taller frame, or fit a wider one: the frame's width matches the view
            float y = frameRatio / viewRatio;
            Matrix.orthoM(matrix, 0, -1f, 1f, -y, y, -1f, 1f);
        }
        return matrix;
    }
}
