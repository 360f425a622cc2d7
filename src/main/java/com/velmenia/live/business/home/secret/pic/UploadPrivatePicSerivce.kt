/*
 * Uploads the local image files whose paths arrive with each start intent, then sends the
 * resulting photo URLs to the private image API as one string. Each start adds one to the pending
 * counter. Each outcome handled below (no photos, no usable URL, upload error, API reply or API
 * error) takes one away through stopIfIdle. All subscriptions go into one CompositeDisposable,
 * which onDestroy disposes. On a success code, the API reply posts PrivatePicUploadedEvent and
 * shows a toast on the main thread.
 */
package com.velmenia.live.business.home.secret.pic

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import app.live.ListUtils
import app.live.Photo
import app.live.PrivatePicUploadedEvent
import app.live.SimpleSubscriber
import app.live.ToastUtil
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.R
import com.velmenia.live.core.picture.PictureUploadHelper
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.data.been.ApiResult
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicInteger

@SuppressLint("CheckResult")
class UploadPrivatePicSerivce : Service() {

    private val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    // Uploads still running; the service stops only when the last one ends, so onDestroy
    // disposes no upload that another start began.
    private val pending = AtomicInteger()

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * A null intent is ignored and does not touch the counter. The path list is read from the
     * "Path" extra, which callers must set.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            val list: ArrayList<String>? = it.getStringArrayListExtra("Path")
            // The count is raised before the upload begins, so this upload's own stopIfIdle can
            // never find the counter already at its final value.
            pending.incrementAndGet()
            uploadFiles(list!!)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun stopIfIdle() {
        // stopSelf() without a start id stops the service no matter which start is latest, so the
        // counter alone decides. Using <= 0 rather than == 0 still stops the service if the count
        // ever drops below zero.
        if (pending.decrementAndGet() <= 0) stopSelf()
    }

    /**
     * 上传本地图片
     */
    fun uploadFiles(list: ArrayList<String>) {
        val subscriber = object : SimpleSubscriber<List<Photo>>() {


            @SuppressLint("CheckResult")
            override fun onNext(t: List<Photo>) {
                // Photos with an empty url are skipped.
                if (t.isNotEmpty()) {
                    val listString: ArrayList<String> = ArrayList()
                    for (ob: Photo in t) {
                        if (!TextUtils.isEmpty(ob.url)) {
                            // Each entry is url#width#height, for example "a.jpg#640#480".
                            listString.add(ob.url + "#" + ob.width + "#" + ob.height)
                        }
                    }
                    if (listString.isNotEmpty()) {
                        // Entries are joined with commas, for example
                        // "a.jpg#640#480,b.jpg#100#200", and sent in a single API call.
                        val joinStr = ListUtils.join(listString, ",")
                        uploadImages(joinStr)
                    } else {
                        stopIfIdle()
                    }
                } else {
                    stopIfIdle()
                }

            }

            override fun onError(e: Throwable) {
                super.onError(e)
                e.printStackTrace()
                stopIfIdle()
            }
        }
        // The subscriber is added before it is subscribed, so onDestroy can dispose it even while
        // the file upload is still running.
        compositeDisposable.add(subscriber)
        val observable = PictureUploadHelper
            .uploadLocalFiles(list)
            .subscribeOn(Schedulers.io())
        observable.subscribe(subscriber)
    }


    /**
     * 上传图片
     */
    fun uploadImages(imgs: String) {
        val subscribe: Disposable =
            apiService().uploadPrivateImage(imgs).subscribeOnIO().observeOnMain().subscribe(
                { result: ApiResult<Any> ->
                    if (result.errcode == 0 || result.errcode == 8005) {
                        postEvent(PrivatePicUploadedEvent())
                        ToastUtil.show(getString(R.string.upload_success))
                    }
                    stopIfIdle()
                },
                {
                    it.printStackTrace()
                    stopIfIdle()
                })
        compositeDisposable.add(subscribe)
    }
}
