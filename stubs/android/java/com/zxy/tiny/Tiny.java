// Stand-in for Tiny (com.zxy.android:tiny 1.1.x), which no registry here serves (the library also
// ships native libjpeg): image compression done with android.graphics.Bitmap — decode with
// sampling, EXIF rotation, JPEG re-encoding with falling quality until the size limit is met.
package com.zxy.tiny;

import android.app.Application;
import android.graphics.Bitmap;

import com.zxy.tiny.core.CompressEngine;

import java.io.File;

public class Tiny {
    private static volatile Tiny sInstance;
    private Application mApplication;
    private boolean isDebug = false;

    private Tiny() {
    }

    public static Tiny getInstance() {
        if (sInstance == null) {
            synchronized (Tiny.class) {
                if (sInstance == null) {
                    sInstance = new Tiny();
                }
            }
        }
        return sInstance;
    }

    public synchronized void init(Application application) {
        if (application == null) {
            throw new TinyException.IllegalArgumentException("application can not be null!");
        }
        mApplication = application;
    }

    /** The application given to init(); without init, the process's current application. */
    public Application getApplication() {
        if (mApplication == null) {
            try {
                mApplication = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception ignored) {
                // stays null
            }
        }
        return mApplication;
    }

    public Tiny debug(boolean isDebug) {
        this.isDebug = isDebug;
        return this;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public CompressEngine source(String filePath) {
        return new CompressEngine(filePath == null ? null : new File(filePath));
    }

    public CompressEngine source(File file) {
        return new CompressEngine(file);
    }

    public static class BitmapCompressOptions {
        /** Bitmap.Config used to decode. */
        public Bitmap.Config config = Bitmap.Config.ARGB_8888;
        /** Target width / height in px; 0 lets Tiny choose (long side at most 1280 px). */
        public int width;
        public int height;
    }

    public static class FileCompressOptions extends BitmapCompressOptions {
        /** First JPEG quality tried. */
        public int quality = 76;
        /** Keep the decoded sampling only, with no scaling to width/height. */
        public boolean isKeepSampling = false;
        /** Largest size of the output file in KB; 0 for no limit. */
        public float size;
        /** Output path; null writes a new file in Tiny's folder. */
        public String outfile;
        /** Write the result over the source file. */
        public boolean overrideSource = false;
    }

    /** Tiny's own exceptions. */
    public static final class TinyException {
        private TinyException() {
        }

        public static final class IllegalArgumentException extends java.lang.IllegalArgumentException {
            public IllegalArgumentException(String message) {
                super(message);
            }
        }
    }
}
