/*
 * Lets the user supply an image from the gallery or the camera, optionally crops it to a 1:1
 * square at 400 by 400 with the system crop activity, and hands the resulting File to an
 * OnCompletedListener. Gallery picks return under requestChoose and go to cropImage. Camera shots
 * return under requestCameraFront, get their orientation fixed and go to startCropForCamera, or
 * return under requestCamera and are delivered uncropped. Both crop paths finish under requestCrop
 * with cropOutputFile. cameraFile and cropOutputFile carry the target paths across each activity
 * round trip, and setCameraOptions and setOnCompletedListener should be called before onCreate
 * runs.
 */
package com.velmenia.live.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.umeng.analytics.MobclickAgent
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.requirePermissions
import com.velmenia.live.App
import common.BitmapUtils
import app.live.DialogUtils
import app.live.ImageUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import app.live.Analytics
import app.live.ToastUtil
import common.OnCompletedListener
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class ChooseImgFragment : Fragment() {
    private val fileProviderAuthority = "com.velmenia.live.fileprovider"
    /**
     * Request codes tell onActivityResult which launched activity is answering; requestCameraFront
     * sends the photo on to cropping, while requestCamera returns it as taken.
     */
    private val requestChoose = 100
    private val requestCrop = 101
    private val requestCameraFront = 102
    private val requestCamera = 103
    /**
     * Read only once, in onCreate, so setting it later has no effect on whether the camera starts
     * automatically.
     */
    private var requestCameraPermissionOnCreate: Boolean = false
    private var resultForFragment: Boolean = false
    private var permissionHelper: RxPermissions? = null
    /**
     * Set just before the camera is launched and read back in onActivityResult, because the camera
     * writes to this path rather than returning the image in the result Intent.
     */
    private var cameraFile: File? = null
    /**
     * Replaced by each crop launch; it is the file handed to the callback when a requestCrop
     * result arrives.
     */
    private var cropOutputFile: File? = null
    private var callback: OnCompletedListener<File>? = null
    private var activityContext: Context? = null
    private var dateFormat: SimpleDateFormat? = null
    /**
     * Builds a new file named with the yyyyMMddHHmmss pattern, giving a 14-digit name such as
     * 20000101120000.png.
     */
    private fun createImageFile(): File {
        if (dateFormat == null) {
            dateFormat = SimpleDateFormat("yyyyMMddHHmmss")
        }
        // 尝试使用外部存储发布目录
        var dir = File(Environment.getExternalStorageDirectory(),
                "phonelive")

        // mkdir creates only the final folder, so the fallback to the app's external cache
        // directory applies whenever that folder is missing and cannot be created directly.
        if (!(dir.exists()) && !(dir.mkdir())) {
            // 外部存储不可用的情况下只能使用私有目录（应用被卸载后会一同被删除）
            dir = File(App.getAppContext()!!.externalCacheDir!!.absolutePath)
        }
        return File(dir,dateFormat!!.format(Date()) + ".png")
    }


    /**
     * permissionHelper is created in onCreate, so this must not be called before the fragment is
     * created, or the !! throws.
     */
    @SuppressLint("CheckResult")
    fun requestStoragePermissionAndPick() {
        if (permissionHelper!!
                        .isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pickImageFromGallery()
        } else {
            permissionHelper!!
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { granted ->
                        if (granted!!) {
                            pickImageFromGallery()

                        } else {
                            // A refused request shows the storage dialog instead of opening the
                            // gallery.
                            onPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        }
                    }
        }
    }

    /**
     * Asks for camera and storage together through requirePermissions, with no_permission_tip as
     * the message; the block passed to it launches the camera.
     */
    @SuppressLint("CheckResult")
    fun requestCameraPermission() {
        requirePermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                R.string.no_permission_tip
        ) {
            launchCamera()
        }

    }

    /**
     * Any result that is not RESULT_OK, such as a cancel, returns here, so the callback is not
     * called for that attempt.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == requestChoose) {
            // The gallery's content URI goes straight into the crop step.
            cropImage(data!!.data)
        } else if (requestCode == requestCameraFront) {
            if (cameraFile == null) {
                return
            }
            // 按拍照时的旋转角度修正图片方向
            val degree = ImageUtils.readDegree(cameraFile!!.absolutePath)
            if (degree != 0) {
                ImageUtils.save(ImageUtils.rotate(degree, BitmapUtils.decodeSampled(cameraFile!!.absolutePath,
                        1280, 720)), cameraFile!!)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                startCropForCamera(FileProvider.getUriForFile(activityContext!!, fileProviderAuthority, cameraFile!!))
            } else {
                startCropForCamera(Uri.fromFile(cameraFile))
            }
        } else if (requestCode == requestCrop) {
            if (callback != null) {
                callback!!.onResult(cropOutputFile)
            }
        } else if (requestCode == requestCamera) {
            // This is the uncropped path: the photo file itself goes to the listener.
            if (cameraFile != null) {
                callback!!.onResult(cameraFile!!)
            }
        }
    }

    /**
     * Captures the host activity as the context used for FileProvider and toasts, and binds
     * RxPermissions to this fragment; both must exist before any permission or camera call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityContext = activity
        permissionHelper = RxPermissions(this)
        if (requestCameraPermissionOnCreate) {
            requestCameraPermission()
        }
    }

    public fun pickImageFromGallery(){
        val intent = Intent()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.action = Intent.ACTION_GET_CONTENT
        } else {
            intent.action = Intent.ACTION_PICK
            intent.data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        intent.setDataAndType(intent.data, "image/*")
        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.choose_flie)), requestChoose)
    }

    /**
     * The output file is created first so that EXTRA_OUTPUT can point the camera at it; on N and
     * above the grant flags let the camera app write through the content URI.
     */
    private fun launchCamera() {
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            cameraFile = createImageFile()
            val uri: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activityContext!!, fileProviderAuthority,cameraFile!!)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            } else {
                uri = Uri.fromFile(cameraFile)
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // The flag set by setCameraOptions decides whether the result goes through the
            // rotate-and-crop path or is returned directly.
            if (resultForFragment) {
                startActivityForResult(intent, requestCameraFront)
            } else {
                startActivityForResult(intent, requestCamera)
            }
        } catch (ex: ActivityNotFoundException) {
            // With no camera app installed, a toast is shown and no result follows.
            ToastUtil.show(activityContext!!.resources.getString(
                    R.string.camera_dialog_message))
        }
    }

    /**
     * Storage refusal shows a dialog whose buttons only close it, audio refusal shows a toast,
     * camera refusal shows a dialog, and any other permission does nothing.
     */
    private fun onPermissionDenied(permission: String) {
        when (permission) {
            Manifest.permission.WRITE_EXTERNAL_STORAGE ->
                DialogUtils.createDialog(
                        context,
                        this.getString(R.string.refuse_strorage),
                        this.getString(R.string.confirm),
                        RefuseStorageListener()).show()
            Manifest.permission.RECORD_AUDIO ->
                ToastUtil.show(getString(R.string.record_audio_permission_refused))
            Manifest.permission.CAMERA -> DialogUtils.createDialog(
                    context, this.getString(R.string.refuse_camera),
                    this.getString(R.string.confirm),
                    object : DialogUtils.DialogListener {
                        override fun onPositiveClick(dialog: DialogInterface) {
                            val act = activity
                            if (act != null) {
                                val simpleName = act.javaClass.simpleName
                                // The event is logged only when the host activity's simple class
                                // name is UserInforSupplementActivity, and it is sent to both
                                // Analytics and MobclickAgent.
                                if ("UserInforSupplementActivity" == simpleName) {
                                    Analytics.logEvent("GuideCamPmsnPopup")
                                    MobclickAgent.onEvent(activityContext, "GuideCamPmsnPopup")
                                }
                            }
                            dialog.cancel()
                        }

                        override fun onNegativeClick(dialog: DialogInterface) {
                            dialog.cancel()
                        }
                    }).show()

        }
    }


    /**
     * onCreate decides whether to request camera permission at once, and launchCamera decides
     * which request code to use.
     */
    fun setCameraOptions(onCreate: Boolean, forFragment: Boolean) {
        requestCameraPermissionOnCreate = onCreate
        resultForFragment = forFragment
    }

    /**
     * The listener receives either cropOutputFile or cameraFile, depending on which result
     * arrives.
     */
    fun setOnCompletedListener(onCompleted: OnCompletedListener<File>) {
        callback = onCompleted
    }


    class RefuseStorageListener : DialogUtils.DialogListener {
        override fun onPositiveClick(dialog: DialogInterface) {
            dialog.cancel()
        }

        override fun onNegativeClick(dialog: DialogInterface) {
            dialog.cancel()
        }
    }

    fun cropImage(uri: Uri?) {
        cropOutputFile = createImageFile()
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("output", Uri.fromFile(cropOutputFile))
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 400)
        intent.putExtra("outputY", 400)
        intent.putExtra("scale", true)
        intent.putExtra("scaleUpIfNeeded", true)
        try {
            startActivityForResult(intent, requestCrop)
        } catch (ex: ActivityNotFoundException) {
        }
    }


    /**
     * Same crop request as cropImage, but on N and above the read and write grants are added
     * because the input is a FileProvider content URI.
     */
    private fun startCropForCamera(uri: Uri) {
        cropOutputFile = createImageFile()
        val intent = Intent("com.android.camera.action.CROP")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0及以上
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("output", Uri.fromFile(cropOutputFile))
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 400)
        intent.putExtra("outputY", 400)
        intent.putExtra("scale", true)

        intent.putExtra("scaleUpIfNeeded", true)
        try {
            startActivityForResult(intent, requestCrop)
        } catch (ex: ActivityNotFoundException) {
        }
    }


    private var viewCache: HashMap<Any, Any>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // UI销毁的时候清空缓存的view
        clearViewCache()
    }

    /**
     * The safe call makes this a no-op while viewCache is still null.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }
}
