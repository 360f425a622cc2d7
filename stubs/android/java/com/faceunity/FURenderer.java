// Stand-in for FaceUnity's demo module renderer com.faceunity.FURenderer (the native face-beauty
// engine is not here). It keeps the beauty settings it is given and passes each camera frame
// through unchanged.
package com.faceunity;

import android.content.Context;

import com.faceunity.fulivedemo.entity.Effect;

public class FURenderer {
    private final Context context;
    private final int maxFaces;
    private final boolean trackingEnabled;
    private final boolean autoFocus;
    private final int threadCount;
    private boolean initialized;

    private float blurLevel;
    private float colorLevel;
    private float cheekThinning;
    private float eyeEnlarging;
    private String filterName;
    private Effect effect;

    private FURenderer(Builder builder) {
        this.context = builder.context;
        this.maxFaces = builder.maxFaces;
        this.trackingEnabled = builder.trackingEnabled;
        this.autoFocus = builder.autoFocus;
        this.threadCount = builder.threadCount;
    }

    /** Prepares the renderer on the GL thread; here it only marks it ready. */
    public void initialize() {
        initialized = true;
    }

    /** Frees the renderer; a later initialize() prepares it again. */
    public void release() {
        initialized = false;
    }

    /**
     * Renders one NV21 frame: the input bytes are copied into {@code outBytes} (as many as fit)
     * and the camera texture id is returned as the output texture.
     */
    public int renderFrame(byte[] inBytes, int textureId, int width, int height,
                           byte[] outBytes, int outWidth, int outHeight) {
        if (inBytes != null && outBytes != null) {
            System.arraycopy(inBytes, 0, outBytes, 0, Math.min(inBytes.length, outBytes.length));
        }
        return textureId;
    }

    public void setBlurLevel(float level) {
        blurLevel = level;
    }

    public void setColorLevel(float level) {
        colorLevel = level;
    }

    public void setCheekThinning(float level) {
        cheekThinning = level;
    }

    public void setEyeEnlarging(float level) {
        eyeEnlarging = level;
    }

    public void setFilterName(String name) {
        filterName = name;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
    }

    public static class Builder {
        private final Context context;
        private int maxFaces = 1;
        private boolean trackingEnabled = true;
        private boolean autoFocus;
        private int threadCount = 1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMaxFaces(int maxFaces) {
            this.maxFaces = maxFaces;
            return this;
        }

        public Builder setTrackingEnabled(boolean enabled) {
            this.trackingEnabled = enabled;
            return this;
        }

        public Builder setAutoFocus(boolean autoFocus) {
            this.autoFocus = autoFocus;
            return this;
        }

        public Builder setThreadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }

        public FURenderer build() {
            return new FURenderer(this);
        }
    }
}
