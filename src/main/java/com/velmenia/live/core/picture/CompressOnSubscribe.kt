/*
 * Turns one Photo into a local file that is ready to upload and emits exactly one result before
 * completing. A GIF is copied unchanged to a new temp file. Any other image is compressed by Tiny
 * with the helper's shared options. A failure is reported by emitting the photo with an empty url
 * instead of calling onError, so PictureUploadHelper's pipeline keeps going and the upload step
 * passes that entry through.
 */
package com.velmenia.live.core.picture

import app.live.Photo
import com.zxy.tiny.Tiny
import com.zxy.tiny.callback.FileCallback
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class CompressOnSubscribe(private val photo: Photo) : FlowableOnSubscribe<Photo> {
    override fun subscribe(emitter: FlowableEmitter<Photo>) {
        val options = PictureUploadHelper.getCompressOptions(photo)

        // The GIF branch returns early so Tiny is never run on it.
        if (photo.isGif()) {
            val file = PictureUploadHelper.copyAndRename(photo)
            if (file == null) {
                PictureUploadHelper.logger.error("copy fail $photo")
                // An empty url marks the failure: internalUpload returns such a photo unchanged
                // instead of uploading it.
                emitter.onNext(photo.copy(url = ""))
                emitter.onComplete()
            } else {
                PictureUploadHelper.logger.info("internalCompress copy outfile[${file.absolutePath}]")
                emitter.onNext(photo.copy(url = file.absolutePath))
                emitter.onComplete()
            }
            return
        }

        Tiny.getInstance()
                .source(photo.url)
                .asFile()
                .withOptions(options)
                .compress(object : FileCallback {
                    // Tiny calls this after compressing, so the emitter is completed here rather
                    // than in subscribe.
                    override fun callback(isSuccess: Boolean, outfile: String, t: Throwable?) {
                        PictureUploadHelper.logger.info("internalCompress isSuccess[$isSuccess] outfile[$outfile] t[$t]")
                        if (isSuccess) {
                            // The result is a new Photo whose width and height are read from the
                            // compressed file, not copied from the source.
                            emitter.onNext(PictureUploadHelper.createPhoto(outfile))
                            emitter.onComplete()
                        } else {
                            PictureUploadHelper.logger.error("Tiny compress error: NULL")
                            emitter.onNext(photo.copy(url = ""))
                            emitter.onComplete()
                        }
                    }
                })
    }
}
