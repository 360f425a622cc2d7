package com.velmenia.live.core.picture

import app.live.AppConfig
import app.live.Credentials
import app.live.ErrorResponse
import app.live.Endpoint
import app.live.HmacSha1Signer
import app.live.HttpRequest
import app.live.SingletonConfig
import app.live.UploadCallback
import cn.ucloud.ufile.api.ApiError
import cn.ucloud.ufile.bean.PutObjectResultBean
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import java.io.File

internal class UploadOnSubscribe(val photo: Photo) : FlowableOnSubscribe<Photo> {

    override fun subscribe(emitter: FlowableEmitter<Photo>) {
        // User id plus current millis. For example, user 42 gives "42-1234567890".
        val key = "${AppConfig.getInstance().currentUser.id}-${System.currentTimeMillis()}"
        val account = AppConfig.getInstance().ucAccount
        val put = SingletonConfig.createKi(
                Credentials(account.publicKey, account.privateKey, HmacSha1Signer()),
                Endpoint(account.region, account.proxySuffix)
        )
                .putFile(File(photo.url), "image/jpeg")
        put.key(key)
        put.bucket(account.bucket)
        put.execute(object : UploadCallback<PutObjectResultBean, ErrorResponse> {
            override fun onSuccess(response: PutObjectResultBean) {
                val absoluteUrl = "http://${account.bucket}.${account.region}.${account.proxySuffix}/$key"
                PictureUploadHelper.logger.info("upload success $key,url=$absoluteUrl")
                // This changes the photo passed in, then emits that same instance.
                photo.url = absoluteUrl
                emitter.onNext(photo)
                emitter.onComplete()
            }

            override fun onFailure(
                    request: HttpRequest?,
                    error: ApiError?,
                    errorResponse: ErrorResponse?
            ) {
                PictureUploadHelper.logger.error("upload error")
                // A failure emits an empty-url copy and never onError, so the caller's list keeps
                // this entry.
                emitter.onNext(photo.copy(url = ""))
                emitter.onComplete()
            }
        })
    }
}
