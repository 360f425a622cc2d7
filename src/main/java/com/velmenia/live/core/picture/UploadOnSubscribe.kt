/*
 * Uploads one local photo file to a UFile bucket as image/jpeg under a unique key and emits the
 * photo with its public URL. The account keys, region, bucket and proxy suffix come from
 * AppConfig. They are used both to sign the request and to build the resulting URL. Success and
 * failure both arrive in the async callback, and each path emits exactly one photo and then
 * completes. A failed upload emits a copy with an empty url, so the list built by
 * PictureUploadHelper keeps going.
 */
package com.velmenia.live.core.picture

import app.live.AppConfig
import app.live.HmacSha1Signer
import app.live.Photo
import cn.ucloud.ufile.UfileClient
import cn.ucloud.ufile.api.ApiError
import cn.ucloud.ufile.api.`object`.ObjectConfig
import cn.ucloud.ufile.auth.UfileObjectLocalAuthorization
import cn.ucloud.ufile.bean.PutObjectResultBean
import cn.ucloud.ufile.bean.UfileErrorBean
import cn.ucloud.ufile.http.BaseHttpCallback
import okhttp3.Request
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import java.io.File
import java.util.UUID

internal class UploadOnSubscribe(val photo: Photo) : FlowableOnSubscribe<Photo> {

    override fun subscribe(emitter: FlowableEmitter<Photo>) {
        // User id plus current millis plus a random UUID. For example, user 42 gives "42-1234567890-<uuid>".
        val key = "${AppConfig.getInstance().userBean.id}-${System.currentTimeMillis()}-${UUID.randomUUID()}"
        val account = AppConfig.getInstance().ucAccount
        // The client signs requests locally with the account's public and private keys through
        // HmacSha1Signer.
        val put = UfileClient.`object`(
                UfileObjectLocalAuthorization(account.publicKey, account.privateKey, HmacSha1Signer()),
                ObjectConfig(account.region, account.proxySuffix)
        )
                .putObject(File(photo.url), "image/jpeg")
        put.nameAs(key)
        put.toBucket(account.bucket)
        put.executeAsync(object : BaseHttpCallback<PutObjectResultBean, UfileErrorBean>() {
            override fun onResponse(response: PutObjectResultBean) {
                val absoluteUrl = "http://${account.bucket}.${account.region}.${account.proxySuffix}/$key"
                PictureUploadHelper.logger.info("upload success $key,url=$absoluteUrl")
                // On success the original photo object is changed in place, while the error path
                // emits a copy and leaves it unchanged.
                photo.url = absoluteUrl
                emitter.onNext(photo)
                emitter.onComplete()
            }

            override fun onError(
                    request: Request?,
                    error: ApiError?,
                    errorResponse: UfileErrorBean?
            ) {
                PictureUploadHelper.logger.error("upload error")
                // Errors are emitted as a normal item with an empty url rather than through
                // onError, so the flatMap in uploadByFlow does not end the whole stream.
                emitter.onNext(photo.copy(url = ""))
                emitter.onComplete()
            }
        })
    }
}
