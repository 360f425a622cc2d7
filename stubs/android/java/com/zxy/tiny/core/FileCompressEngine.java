// Stand-in for Tiny's FileCompressEngine (com.zxy.android:tiny 1.1.x): compresses an image file to
// a JPEG file on a background thread and reports on the main thread. The work: decode with a
// power-of-two sample size, scale so the long side is at most 1280 px (or to the options' width and
// height), rotate by the EXIF orientation, then re-encode as JPEG, lowering the quality from
// options.quality in steps of 6 (down to 10) until the file is within options.size KB.
package com.zxy.tiny.core;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * compress uses the options from withOptions, or defaults when none were set, and runs
 * compressToFile on one shared daemon thread, so jobs run one after another; any Throwable becomes
 * isSuccess false with an empty path and the cause, and a null callback drops the result.
 * compressToFile sizes the target in the rotated orientation and picks the largest power-of-two
 * sample that keeps both sides at or above that target, then rotates and scales with one matrix: a
 * 4000x3000 photo with no options targets 1280x960, decodes at sample 2 as 2000x1500, then scales
 * down. The output goes over the source, to options.outfile, or to a timestamped name in a tiny
 * folder under the cache directory.
 */
public class FileCompressEngine {
    private static final int DEFAULT_LONG_SIDE = 1280;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "tiny-compress");
        t.setDaemon(true);
        return t;
    });
    private static final Random RANDOM = new Random();

    private final File mSource;
    private Tiny.FileCompressOptions mOptions;

    public FileCompressEngine(File source) {
        this.mSource = source;
    }

    public FileCompressEngine withOptions(Tiny.FileCompressOptions options) {
        this.mOptions = options;
        return this;
    }

    public void compress(final FileCallback callback) {
        final Tiny.FileCompressOptions options = mOptions != null ? mOptions : new Tiny.FileCompressOptions();
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            String outfile = "";
            Throwable error = null;
            boolean success = false;
            try {
                outfile = compressToFile(mSource, options);
                success = true;
            } catch (Throwable t) {
                error = t;
                if (Tiny.getInstance().isDebug()) {
                    t.printStackTrace();
                }
            }
            final boolean isSuccess = success;
            final String path = outfile;
            final Throwable cause = error;
            if (callback != null) {
                main.post(() -> callback.callback(isSuccess, path, cause));
            }
        });
    }

    static String compressToFile(File source, Tiny.FileCompressOptions options) throws IOException {
        if (source == null || !source.isFile()) {
            throw new IOException("source file not found: " + source);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a decodable image: " + source);
        }
        int degrees = exifDegrees(source);
        boolean swap = degrees == 90 || degrees == 270;
        int srcW = swap ? bounds.outHeight : bounds.outWidth;
        int srcH = swap ? bounds.outWidth : bounds.outHeight;

        // target size in the final (rotated) orientation
        int targetW;
        int targetH;
        if (options.width > 0 && options.height > 0) {
            targetW = options.width;
            targetH = options.height;
        } else if (options.width > 0) {
            targetW = options.width;
            targetH = Math.round(srcH * (options.width / (float) srcW));
        } else if (options.height > 0) {
            targetH = options.height;
            targetW = Math.round(srcW * (options.height / (float) srcH));
        } else {
            float scale = Math.min(1f, DEFAULT_LONG_SIDE / (float) Math.max(srcW, srcH));
            targetW = Math.max(1, Math.round(srcW * scale));
            targetH = Math.max(1, Math.round(srcH * scale));
        }

        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inPreferredConfig = options.config != null ? options.config : Bitmap.Config.ARGB_8888;
        int sample = 1;
        while (srcW / (sample * 2) >= targetW && srcH / (sample * 2) >= targetH) {
            sample *= 2;
        }
        decode.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), decode);
        if (bitmap == null) {
            throw new IOException("decode failed: " + source);
        }

        Matrix matrix = new Matrix();
        if (degrees != 0) {
            matrix.postRotate(degrees);
        }
        int decodedW = swap ? bitmap.getHeight() : bitmap.getWidth();
        int decodedH = swap ? bitmap.getWidth() : bitmap.getHeight();
        if (!options.isKeepSampling && (decodedW != targetW || decodedH != targetH)) {
            matrix.postScale(targetW / (float) decodedW, targetH / (float) decodedH);
        }
        if (!matrix.isIdentity()) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (transformed != bitmap) {
                bitmap.recycle();
                bitmap = transformed;
            }
        }

        int quality = options.quality > 0 && options.quality <= 100 ? options.quality : 76;
        long limit = options.size > 0 ? (long) (options.size * 1024) : Long.MAX_VALUE;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > limit && quality > 10) {
            quality = Math.max(10, quality - 6);
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        bitmap.recycle();

        File out;
        if (options.overrideSource) {
            out = source;
        } else if (options.outfile != null && !options.outfile.isEmpty()) {
            out = new File(options.outfile);
        } else {
            out = new File(outputDir(), "tiny-" + RANDOM.nextInt(1000) + "-"
                    + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + ".jpg");
        }
        File parent = out.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
            throw new IOException("can not create " + parent);
        }
        try (OutputStream os = new FileOutputStream(out)) {
            bytes.writeTo(os);
        }
        return out.getAbsolutePath();
    }

    private static File outputDir() {
        Application app = Tiny.getInstance().getApplication();
        File base = app != null ? app.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        return new File(base, "tiny");
    }

    private static int exifDegrees(File file) {
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
