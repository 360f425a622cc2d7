/*
 * Publishes a post in the background. onStartCommand stores the text, topic and location extras
 * and uploads the local pictures; once they are uploaded, createDynamic sends them with the stored
 * fields. The outcome is posted on EventBus as EventPublishDynamic: 0 for success, 1001 when the
 * upload fails or yields no usable picture, and 1002 when creating the post fails. After posting a
 * result, the service stops itself. Request subscriptions are collected in compositeDisposable.
 */
package com.velmenia.live.business.home.dynamic

import live.ApiParams

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.velmenia.live.core.picture.PictureUploadHelper
import com.velmenia.live.core.utils.apiService
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import app.live.EventPublishDynamic
import app.live.ListUtils
import app.live.Photo
import app.live.SimpleSubscriber
import app.live.ToastUtil
import app.live.observeOnMain
import app.live.subscribeOnIO
import io.reactivex.schedulers.Schedulers

class PublishDynamicSerivce : Service() {
    /**
     * These fields hold the extras of the latest start so createDynamic can read them after the
     * upload finishes; a new start overwrites them.
     */
    private var dynamicContent: String = ""
    private var topicId: Int = -1
    private var topicName: String = ""
    private var position: String = ""
    private var longitude: Double = 0.toDouble()
    private var latitude: Double = 0.toDouble()

    private val compositeDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    companion object {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            val files = it.getStringArrayListExtra("Path")
            dynamicContent = it.getStringExtra("DynamicContent")
            topicId = it.getIntExtra("TopicId", -1)
            topicName = it.getStringExtra("TopicName")
            position = it.getStringExtra("Position")
            longitude = it.getDoubleExtra("Longitude", 0.0)
            latitude = it.getDoubleExtra("Latitude", 0.0)
            // With a null intent nothing is uploaded and no event is posted.
            uploadPictures(files)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun uploadPictures(photos: ArrayList<String>) {
        val disposable = object : SimpleSubscriber<List<Photo>>() {
            override fun onNext(photoList: List<Photo>) {
                if (photoList.isNotEmpty()) {
                    //图片地址、宽和高用#拼接
                    val pic = ArrayList<String>()
                    photoList.forEach { photo ->
                        if (!android.text.TextUtils.isEmpty(photo.url)) {
                            // Example: url a.jpg, width 300, height 400 becomes a.jpg#300#400;
                            // photos with an empty url are skipped.
                            pic.add(photo.url + "#" + photo.width + "#" + photo.height)
                        }
                    }

                    if (pic.isNotEmpty()) {
                        val picList = ListUtils.join(pic, ",")
                        //创建动态
                        createDynamic(picList)
                    } else {
                        // No photo had a url, so this counts as an upload failure.
                        postResultEvent(1001)
                        stopSelf()
                    }
                } else {
                    postResultEvent(1001)
                    stopSelf()
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                postResultEvent(1001)
                e.printStackTrace()
                stopSelf()
            }
        }
        compositeDisposable.add(disposable)
        PictureUploadHelper.uploadLocalFiles(photos)
                .subscribeOn(Schedulers.io())
                .subscribe(disposable)
    }

    private fun createDynamic(picList: String) {
        val reqParams = ApiParams.getInstance().requestPublishDynamic(
                picList, dynamicContent, topicId, topicName, position, longitude, latitude)
        val disposable = apiService().createDynamic(reqParams).subscribeOnIO().observeOnMain()
                .subscribe({ result ->
                    when (result.errcode) {
                        // Both 0 and 8005 count as success and show the server message; any other
                        // code reports 1002 without a toast.
                        0, 8005 -> {
                            postResultEvent(0)
                            ToastUtil.show(result.msg)
                        }
                        else -> postResultEvent(1002)
                    }

                    // The service stops after any response, just as it does on error.
                    stopSelf()
                }, { t ->
                    t.printStackTrace()
                    postResultEvent(1002)
                    stopSelf()
                })
        compositeDisposable.add(disposable)
    }

    private fun postResultEvent(status: Int) {
        EventBus.getDefault().post(EventPublishDynamic(status))
    }

}
