/*
 * Feeds a legacy Camera preview into an external OES texture and draws each frame with OpenGL,
 * either as the texture a FrameProcessor returns or, when it returns none, straight from the
 * camera texture. The camera thread's onPreviewFrame stores the newest buffer in previewData and
 * asks for a render. onDrawFrame, on the GL thread, then latches the SurfaceTexture, passes that
 * buffer to the processor and draws the result. startPreview needs both the texture made in
 * onSurfaceCreated and an open camera, so it is called from both places and only succeeds on the
 * second call. cameraLock guards camera open, release and preview setup.
 */
package app.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.velmenia.live.R;
import com.velmenia.live.core.utils.StaticMethodKt;

import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** 通过 GLSurfaceView {@link android.opengl.GLSurfaceView.Renderer Renderer} 的相关方法实现相机相关处理，可对预览帧进行处理（传递给 {@link FrameProcessor 处理器}） */
public class CameraRenderer implements Camera.PreviewCallback, GLSurfaceView.Renderer {
    /** Preview 窗口宽度 */
    public int viewWidth = 1280;
    /** Preview 窗口高度 */
    public int viewHeight = 720;

    /** 所属 Activity */
    public Activity activity;
    /** 绘制处理后的纹理 */
    public TextureDrawer textureDrawer;
    /** GLSurfaceView */
    public GLSurfaceView glSurfaceView;
    /** SurfaceTexture */
    public SurfaceTexture surfaceTexture;
    /** Camera Texture ID，通过 {@link GlUtils#createTexture(int)} 获取 */
    public int oesTextureId;
    /** 像素数据 Buffer */
    public ByteBuffer pixelBuffer;
    /** 摄像头锁 */
    public final Object cameraLock = new Object();
    /** 相机对象 */
    public Camera camera;
    /** 当前相机的 facing，调用 {@link #openCamera(int)} 方法后可以修改 */
    public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /** 当前相机的 orientation */
    public int cameraOrientation;
    /** 预览宽高：宽 */
    public int previewWidth = 1280;
    /** 预览宽高：高 */
    public int previewHeight = 720;
    /** 相机存储预览缓冲对象 */
    public byte[][] previewBuffers;
    /** onPreviewFrame 收到的最新预览数据 */
    public byte[] previewData;
    /** 是否已绘制过处理后的帧 */
    public boolean frameAvailable = false;
    /** SurfaceTexture 的变换矩阵 */
    public final float[] transformMatrix = new float[16];
    /** 通过摄像头的宽高和视窗的宽高进行计算后的投影矩阵 */
    public float[] projectionMatrix = new float[16];
    /** 处理预览帧的接口类 */
    public FrameProcessor frameProcessor;
    /** 相机纹理经过处理后的 Texture ID */
    public int processedTextureId;
    /** 截图间隔时间 */
    public long captureIntervalMs = 30 * 1000;
    /** 截图时间 */
    public long captureTimestamp;
    /** 是否需要截图 */
    public AtomicBoolean snapshotRequested = new AtomicBoolean();
    /** 截图 Bitmap */
    public Bitmap snapshotBitmap;

    /** 用来绘制普通的 OES 纹理 */
    public ExternalTextureDrawer fallbackDrawer;

    /**
     * setRenderer starts the GLSurfaceView render thread, which from then on calls the Renderer
     * methods below; GLSurfaceView allows it only once per view.
     */
    public CameraRenderer(Activity activity, GLSurfaceView surfaceView,
                          FrameProcessor frameProcessor) {
        this.activity = activity;
        this.glSurfaceView = surfaceView;
        this.glSurfaceView.setRenderer(this);
        this.frameProcessor = frameProcessor;
    }

    /**
     * Only stops onDrawFrame from reading pixels; an onSnapshot task already scheduled still runs.
     */
    public void cancelSnapshot() {
        snapshotRequested.set(false);
    }

    /**
     * Releases just the camera; GL objects stay until release() runs on the GL thread.
     */
    public void closeCamera() {
        releaseCamera();
    }

    /** 释放相机 */
    public final void releaseCamera() {
        // Done under cameraLock so openCamera and startPreview never work on a camera that is half
        // released; clearing previewData first makes onDrawFrame redraw the last processed texture
        // instead of processing old bytes.
        try {
            synchronized (cameraLock) {
                previewData = null;
                if (camera != null) {
                    // Preview, texture and callback are detached before release so the released
                    // camera delivers no further frames to this renderer.
                    camera.stopPreview();
                    camera.setPreviewTexture(null);
                    camera.setPreviewCallbackWithBuffer(null);
                    camera.release();
                    camera = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 清除资源
     *
     * @see FrameProcessor#release()
     * @see TextureDrawer#release() */
    public final void release() {
        // Must run on the GL thread because glDeleteTextures needs the current context; onPause
        // queues it there.
        frameAvailable = false;
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        // Zero means "no texture", the same test startPreview uses before starting the camera.
        if (oesTextureId != 0) {
            int[] n = new int[]{oesTextureId};
            GLES20.glDeleteTextures(1, n, 0);
            oesTextureId = 0;
        }
        if (textureDrawer != null) {
            textureDrawer.release();
            textureDrawer = null;
        }
        if (pixelBuffer != null) {
            pixelBuffer.clear();
            pixelBuffer = null;
        }
        frameProcessor.release();
    }

    /** 准备绘制相关资源并开始预览
     *
     * @see ExternalTextureDrawer
     * @see TextureDrawer
     * @see GlUtils#createTexture(int)
     * @see FrameProcessor#onSurfaceCreated(GL10, EGLConfig)  */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new context invalidates all earlier GL objects, so the drawers and the OES texture are
        // created anew here.
        textureDrawer = new TextureDrawer();

        // 创建 用来绘制原始纹理的 方法
        fallbackDrawer = new ExternalTextureDrawer();
        oesTextureId = GlUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        // Starts the preview when the camera was opened before the surface existed; otherwise it
        // returns early and openCamera starts it later.
        startPreview();
        frameProcessor.onSurfaceCreated(gl, config);
    }

    /** 在 GL 线程释放资源（最多等待 1 秒），然后暂停 GLSurfaceView */
    public void onPause() {
        // The latch lets this thread wait until release() has finished on the GL thread, but at
        // most one second; after that the view is paused anyway.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                release();
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Pausing comes after the queued release because the view may drop its EGL context, which
        // the texture deletion needs.
        glSurfaceView.onPause();

        cancelSnapshot();
    }

    /** 绘制一帧：将预览数据交给 {@link FrameProcessor#processFrame(byte[], int, int, int, float[], long)} 处理后绘制，
     * 需要截图时按间隔读取像素并交给 {@link FrameProcessor#onSnapshot(Bitmap)}。*/
    @Override
    public void onDrawFrame(GL10 gl) {
        // updateTexImage latches the newest camera frame into oesTextureId; if it throws,
        // including when surfaceTexture is null, this frame draws nothing.
        try {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transformMatrix);
        } catch (Exception e) {
            return;
        }

        // Read once into a local because the camera thread may replace previewData at any time.
        byte[] data = previewData;
        if (data == null) {
            // No camera bytes yet, or the camera was released: the last processed texture is drawn
            // again (0 before any frame).
            textureDrawer.draw(processedTextureId, transformMatrix, projectionMatrix);
            return;
        }

        // The timestamp from SurfaceTexture is in nanoseconds; the returned texture id is stored
        // so the no-data path above can redraw it.
        processedTextureId = frameProcessor.processFrame(
                data, oesTextureId, previewWidth, previewHeight, transformMatrix,
                surfaceTexture.getTimestamp());
        int textureId = processedTextureId;

        // A result of 0 or below means the processor produced no texture.
        if (textureId <= 0)
        {
            //使用 原始纹理 进行绘制
            fallbackDrawer.draw(oesTextureId, transformMatrix, projectionMatrix);
        }
        else
        {
            //使用 处理后的纹理 进行绘制
            textureDrawer.draw(textureId,  transformMatrix, projectionMatrix);
        }

        // Asks for the next frame at once; onPreviewFrame also asks for one whenever new camera
        // data arrives.
        glSurfaceView.requestRender();
        frameAvailable = true;
        if (snapshotRequested.get()) {
            long timestamp = System.currentTimeMillis();
            // captureTimestamp starts at 0, so the first request captures at once; after a capture
            // at time t with the 30000 ms default, the next one waits until t + 30000 or later.
            if ((timestamp - captureTimestamp) >= captureIntervalMs) {
                // glReadPixels fills from the buffer position, and copyPixelsFromBuffer reads from
                // it too, so both rewinds are needed; 4 bytes per pixel matches the size set in
                // onSurfaceChanged.
                pixelBuffer.rewind();// rewind: 回到开始位置
                GLES20.glReadPixels(0, 0, viewWidth, viewHeight,
                        // framebuffer 格式
                        GLES20.GL_RGBA,
                        // 像素数据类型
                        GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
                pixelBuffer.rewind();
                snapshotBitmap.copyPixelsFromBuffer(pixelBuffer);
                captureTimestamp = System.currentTimeMillis();
                // onSnapshot runs on an io scheduler thread, off the GL thread.
                Schedulers.io().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        frameProcessor.onSnapshot(snapshotBitmap);
                    }
                });
            }
        }
    }

    /** 相机回调，当触发时，会 通知 onDrawFrame 进行处理 */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Runs on the camera callback thread; the array goes straight back into the camera queue
        // so the three preview buffers keep cycling, and previewData only holds the newest
        // reference.
        previewData = data;

        this.camera.addCallbackBuffer(data);

        glSurfaceView.requestRender();
    }

    /**
     * 记录视窗尺寸，设置视口，准备截图缓冲并计算投影矩阵
     * */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        // Called after onSurfaceCreated and again on every size change.
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);

        try {
            // 图像内容 截图
            if (pixelBuffer == null || pixelBuffer.capacity() != viewWidth * viewHeight * 4) {
                pixelBuffer = ByteBuffer.allocate(
                        viewWidth * viewHeight * 4);
            }
            // ARGB_8888 also uses 4 bytes per pixel, so the whole buffer copies into it.
            snapshotBitmap = Bitmap.createBitmap(
                    viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            //projectionMatrix:投影矩阵的目的就是为了将物体的实际尺寸投影到坐标空间上，以保证绘制后图像不变形。
            projectionMatrix = GlUtils.getProjectionMatrix(GlUtils.PROJECTION_TYPE,
                    viewWidth, viewHeight, previewHeight, previewWidth);

            frameProcessor.onSurfaceChanged(gl, width, height);

            frameAvailable = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 打开当前朝向的相机 */
    public void onResume() {
        // Opens only the camera; the GLSurfaceView is resumed separately through resume().
        openCamera(cameraFacing);
        StaticMethodKt.logMessage("CameraRenderer onResume ", "Test");
    }

    /** 恢复 GLSurfaceView */
    public void resume() {
        glSurfaceView.onResume();
    }

    /** 切换前置或后置摄像头 */
    public void switchCamera() {
        // Skips the switch when a frame has been drawn but no preview data is present.
        if (previewData == null && frameAvailable) {
            return;
        }
        frameAvailable = false;
        releaseCamera();

        // If the device has no camera with the target facing, openCamera falls back to camera 0.
        int target =
                cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ?
                        Camera.CameraInfo.CAMERA_FACING_BACK :
                        Camera.CameraInfo.CAMERA_FACING_FRONT;
        openCamera(target);
    }

    /** 获取并打开相机，并进行相机相关数据计算，其中使用到 {@link GlUtils#PROJECTION_TYPE}，
     * 打开相机后会调用 {@link #startPreview()} 和 {@link FrameProcessor#onCameraOpened(int, int)}；
     * 失败时弹出对话框 */
    public final void openCamera(final int facing) {
        StaticMethodKt.logMessage("CameraRenderer openCamera " + facing, "Test");
        try {
            synchronized (cameraLock) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                //获取 Camera 数量
                int numCameras = Camera.getNumberOfCameras();
                int i = 0;
                // Takes the first camera whose facing matches; i keeps its index for the
                // orientation calls below.
                for (; i < numCameras; i++) {
                    //获取具体 Camera 信息，存储在 info 内
                    Camera.getCameraInfo(i, info);
                    if (info.facing == facing) {
                        //打开具体 Camera
                        camera = Camera.open(i);
                        //得出 当前相机的 facing
                        cameraFacing = info.facing;
                        break;
                    }
                }
                // The loop ran out without a match, so index 0 is used.
                if (i >= numCameras) {
                    // 未找到指定朝向时按 0 号相机处理
                    i = 0;
                }
                // Still null when no facing matched: camera 0 opens and cameraFacing takes its
                // real value, so asking for front on a back-only device ends up on the back
                // camera.
                if (camera == null) {
                    if (numCameras > 0) {
                        Camera.getCameraInfo(0, info);
                        camera = Camera.open(0);
                        cameraFacing = info.facing;
                        i =0;
                    } else {
                        // Goes to the catch below, which shows the retry dialog.
                        throw new Exception("No camera");
                    }
                }
                //计算 摄像头 朝向
                cameraOrientation = CameraUtils.getCameraOrientation(i);
                CameraUtils.setCameraDisplayOrientation(activity, i, camera);
                Camera.Parameters params = camera.getParameters();
                CameraUtils.configureFocus(params);
                CameraUtils.configureFlash(params);
                // 选出实际使用的预览尺寸
                int[] size = CameraUtils.choosePreviewSize(params, previewWidth, previewHeight);
                previewWidth = size[0];
                previewHeight = size[1];
                //按实际预览尺寸重新计算 投影矩阵
                projectionMatrix = GlUtils.getProjectionMatrix(GlUtils.PROJECTION_TYPE,
                        viewWidth, viewHeight, previewHeight, previewWidth);
                camera.setParameters(params);
            }

            //开始预览并通知处理类
            startPreview();

            frameProcessor.onCameraOpened(cameraFacing, cameraOrientation);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the partly opened camera is released; the dialog either retries with
            // the same facing or calls onBackPressed.
            releaseCamera();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.camera_dialog_title);
            builder.setMessage(R.string.camera_dialog_message);
            builder.setPositiveButton(R.string.camera_dialog_open,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface i, int id) {
                            i.dismiss();
                            openCamera(facing);
                        }
                    });
            builder.setNegativeButton(R.string.camera_dialog_back,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface i, int id) {
                            i.dismiss();
                            activity.onBackPressed();
                        }
                    });
            builder.show();
        }
    }

    /** 纹理和相机都就绪时，设置预览缓冲和 SurfaceTexture 并开始预览 */
    public final void startPreview()
    {
        try
        {
            // Both the GL texture and an open camera are needed; whichever arrives last calls this
            // again.
            if (oesTextureId == 0 || camera == null)
            {
                return;
            }
            synchronized (cameraLock)
            {
                if (previewBuffers == null)
                {
                    // 12 bits per pixel, as in the Camera default NV21 format: 1280 x 720 x 3 / 2
                    // = 1,382,400 bytes per buffer.
                    previewBuffers = new byte[3][previewWidth * previewHeight * 3 / 2];
                }

                // In with-buffer mode frames are delivered only into queued buffers, so all three
                // are queued before preview starts.
                camera.setPreviewCallbackWithBuffer(this);
                for (int i = 0; i < 3; i++)
                {
                    camera.addCallbackBuffer(previewBuffers[i]);
                }
                // Each call binds a new SurfaceTexture to oesTextureId, so any earlier one is
                // released first.
                if (surfaceTexture != null)
                {
                    surfaceTexture.release();
                }
                surfaceTexture = new SurfaceTexture(oesTextureId);
                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
                Log.e("debug_LiveLinkMicView", "openCamera cameraStartPreview success");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("debug_LiveLinkMicView", "openCamera cameraStartPreview setPreviewTexture failure");
            Log.e("debug_LiveLinkMicView", String.valueOf(e.getMessage()));
        }
    }

    /**
     * onSurfaceCreated, onSurfaceChanged, processFrame and release are called on the GL thread,
     * onSnapshot on an io thread, and onCameraOpened on whichever thread called openCamera.
     */
    public interface FrameProcessor {
        void onCameraOpened(int facing, int orientation);

        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onSnapshot(Bitmap bitmap);

        /**
         * Returns the texture to draw; 0 or below makes the renderer draw the raw camera texture.
         */
        int processFrame(byte[] data, int texture, int width, int height,
                         float[] matrix, long timestamp);

        void release();
    }
}
