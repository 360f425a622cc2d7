package app.live;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/** android.hardware.Camera helpers of the camera preview: orientation, focus, flash and preview size. */
public final class CameraUtils {

    private CameraUtils() {
    }

    /** The sensor orientation (0, 90, 180 or 270) of camera cameraId. */
    public static int getCameraOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    /** Turns the preview of camera so that it stands upright in the activity's current rotation. */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            // the front camera is mirrored
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /** Chooses continuous focus for video when the camera has it, else continuous picture or auto focus. */
    public static void configureFocus(Camera.Parameters params) {
        List<String> modes = params.getSupportedFocusModes();
        if (modes == null) {
            return;
        }
        if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
    }

    /** Keeps the flash off during the preview when the camera has one. */
    public static void configureFlash(Camera.Parameters params) {
        List<String> modes = params.getSupportedFlashModes();
        if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    /**
     * Sets the supported preview size closest to width x height (an exact match first, else the
     * nearest aspect ratio, then the nearest area) and returns it as {width, height}.
     */
    public static int[] choosePreviewSize(Camera.Parameters params, int width, int height) {
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        Camera.Size best = null;
        if (sizes != null) {
            float ratio = (float) width / height;
            double bestScore = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (size.width == width && size.height == height) {
                    best = size;
                    break;
                }
                double ratioDiff = Math.abs((float) size.width / size.height - ratio);
                double areaDiff = Math.abs((double) size.width * size.height - (double) width * height)
                        / ((double) width * height);
                double score = ratioDiff * 10 + areaDiff;
                if (score < bestScore) {
                    bestScore = score;
                    best = size;
                }
            }
        }
        if (best == null) {
            return new int[]{width, height};
        }
        params.setPreviewSize(best.width, best.height);
        return new int[]{best.width, best.height};
    }
}
