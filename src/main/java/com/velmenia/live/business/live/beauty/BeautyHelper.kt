/*
 * Builds a GL surface view whose camera frames pass through a face-effects renderer; the processed
 * bytes are then sent to the RTC video consumer when one is ready. provideBeautySurfaceView wires
 * these pieces together and returns the view, the camera renderer and the face renderer. The face
 * renderer's setup and teardown follow the surface callbacks: it is initialized in
 * onSurfaceCreated and released in the callback's release. createRenderer configures each new face
 * renderer and applies BeautyParams before it is used.
 */
package com.velmenia.live.business.live.beauty

import android.app.Activity
import android.graphics.Bitmap
import android.opengl.GLSurfaceView

import app.live.BeautyParams
import app.live.CameraRenderer
import com.faceunity.FURenderer
import app.live.DebugLogger
import com.velmenia.live.business.live.base.RtcManager
import com.velmenia.live.core.utils.getAppContext
import com.velmenia.live.core.utils.logMessage as logError

import io.agora.rtc.mediaio.MediaIO

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

object BeautyHelper {

    /**
     * Each call makes a new face renderer through createRenderer, so every returned view has its
     * own renderer.
     */
    fun provideBeautySurfaceView(context: Activity): Triple<GLSurfaceView, CameraRenderer, FURenderer> {
        logError("BeautyHelper provideBeautySurfaceView $context")
        val glSurfaceView = GLSurfaceView(context)
        // The OpenGL ES 2 context version is set before the view is handed to CameraRenderer.
        glSurfaceView.setEGLContextClientVersion(2)
        val faceRenderer = createRenderer()
        val cameraRenderer =
            CameraRenderer(context, glSurfaceView, object : CameraRenderer.FrameProcessor {
                private val logger by lazy { DebugLogger("CameraRenderer") }
                private val loggerStreaming by lazy { DebugLogger("CameraRendererStreaming", false) }

                // Holds 0 until the first onCameraOpened call; after that it is passed with every
                // frame sent to the consumer.
                private var cameraFacing: Int = 0

                override fun processFrame(
                    bytes: ByteArray?,
                    cameraTextureId: Int,
                    cameraWidth: Int,
                    cameraHeight: Int,
                    mtx: FloatArray?,
                    timeStamp: Long
                ): Int {
                    loggerStreaming.info(
                        "onDrawFrame $bytes" +
                                " cameraTextureId $cameraTextureId" +
                                " cameraWidth $cameraWidth" +
                                " cameraHeight $cameraHeight" +
                                " mtx $mtx" +
                                " timeStamp $timeStamp"
                    )
                    // A null buffer returns 0 before any rendering happens or any frame is sent.
                    if (bytes == null) return 0
                    var renderFrame = 0
                    try {
                        // A new output buffer of the same size is made for every frame, and the
                        // renderer writes into it. Output width and height match the input, so the
                        // frame is never resized.
                        val toFURenderer = ByteArray(bytes.size)
                        renderFrame = faceRenderer.renderFrame(
                            bytes,
                            cameraTextureId,
                            cameraWidth,
                            cameraHeight,
                            toFURenderer,
                            cameraWidth,
                            cameraHeight
                        )
                        // If the consumer is not ready, or the camera is switching, the frame is
                        // still rendered and its result returned, but nothing is sent.
                        if (
                            RtcManager.isVideoFrameConsumerReady() &&
                            !RtcManager.isCameraSwitching()
                        ) {
                            // The timestamp comes from the current time, not from the camera
                            // timeStamp argument.
                            RtcManager.getVideoFrameConsumer()?.consumeByteArrayFrame(
                                toFURenderer,
                                MediaIO.PixelFormat.NV21.intValue(),
                                cameraWidth,
                                cameraHeight,
                                cameraFacing,
                                System.currentTimeMillis()
                            )
                        }
                        return renderFrame
                    } catch (e: Exception) {
                        logger.error("onDrawFrame error ${e.message}")
                        e.printStackTrace()
                    }
                    // After an exception this returns 0 if renderFrame threw, or the rendered
                    // value if the consumer call threw.
                    return renderFrame
                }

                override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
                    logger.info("onSurfaceChanged $gl width $width height $height")
                }

                override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
                    logger.info("onSurfaceCreated $gl config $config")
                    // Initialization runs on every surface creation, so a recreated surface sets
                    // up the renderer again.
                    faceRenderer.initialize()
                }

                override fun onCameraOpened(cameraId: Int, facing: Int) {
                    logger.info("onCameraChange $cameraId $facing")
                    cameraFacing = facing
                }

                override fun release() {
                    logger.info("onSurfaceDestroy")
                    // The face renderer is released here; the object-level release below does
                    // nothing.
                    faceRenderer.release()
                }

                override fun onSnapshot(bitmap: Bitmap?) {
                    loggerStreaming.info("onObserveFrame $bitmap")
                }

            })
        // The view draws only when a render is requested, not continuously.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY)
        return Triple(glSurfaceView, cameraRenderer, faceRenderer)
    }


    /**
     * The renderer tracks up to 3 faces and runs on one thread. BeautyParams is applied after
     * build, so each new instance starts with those settings.
     */
    fun createRenderer(): FURenderer {
        val builder: FURenderer.Builder =
            FURenderer.Builder(getAppContext())
                .setMaxFaces(3)
                .setTrackingEnabled(true)
                .setAutoFocus(true)
                .setThreadCount(1)
        val instance = builder.build()
        BeautyParams.apply(instance)
        return instance
    }

    fun release() {
        // nothing to release here
    }
}
