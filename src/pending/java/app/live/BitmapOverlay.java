/*
 * Draws a watermark onto a bitmap when the data given carries one, taking the data from a byte
 * array or from a raw resource opened through Tiny's application. Both paths return the input
 * bitmap unchanged when WatermarkDecoder finds no watermark.
 */
package app.live;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;

import com.zxy.tiny.Tiny;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapOverlay {
    public static Bitmap overlayFromBytes(Bitmap bitmap, byte[] watermarkBytes) {
        if (WatermarkDecoder.hasWatermark(watermarkBytes)) {
            return WatermarkRenderer.render(bitmap, WatermarkDecoder.decode(watermarkBytes));
        }
        return bitmap;
    }

    public static Bitmap overlayFromResource(Bitmap bitmap, int resourceId) {
        InputStream inputStream = null;
        Resources resources = Tiny.getInstance().getApplication().getResources();
        try {
            // The resource is copied into memory in 4 KB chunks until read returns -1.
            inputStream= resources.openRawResource(resourceId, new TypedValue());
            int next = -1;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4 * 1024];
            while ((next = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, next);
            }
            outputStream.close();
            // toByteArray still works after close, since closing a ByteArrayOutputStream has no
            // effect.
            if (WatermarkDecoder.hasWatermark(outputStream.toByteArray())) {
                bitmap = WatermarkRenderer.render(bitmap, WatermarkDecoder.decode(outputStream.toByteArray()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return bitmap;
    }
}
