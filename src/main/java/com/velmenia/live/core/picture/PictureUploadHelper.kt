/*
 * Turns a list of local image paths into uploaded photos through an RxJava pipeline. Each path
 * becomes a Photo, is compressed or copied by CompressOnSubscribe, and is then uploaded by
 * UploadOnSubscribe. The results are gathered into one list. Both subscribe classes call back into
 * this object for its logger, the shared compress options, temp output files and image sizes. A
 * failed step yields a Photo with an empty url, which later steps pass through, so such failures
 * do not end the stream.
 */
package com.velmenia.live.core.picture

import android.graphics.BitmapFactory
import android.media.ExifInterface
import app.live.FileCopier
import app.live.TempFiles
import app.live.DebugLogger
import app.live.Photo
import com.zxy.tiny.Tiny
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Date
import java.util.Random
import org.reactivestreams.Publisher

object PictureUploadHelper {
    internal val logger by lazy { DebugLogger(this::class.java.simpleName) }

    private val RANDOM by lazy { Random() }

    /**
     * This single lazily built options object is shared by every compression through
     * getCompressOptions.
     */
    internal val defaultCompressOptions by lazy {
        Tiny.FileCompressOptions().apply {
            size = 256F
        }
    }

    private fun internalUpload(photo: Photo): Publisher<Photo> {
        // An empty url means compression or copying already failed, so nothing is uploaded.
        if (photo.url.isEmpty()) {
            return Flowable.just(photo)
        }

        return Flowable.create(UploadOnSubscribe(photo), BackpressureStrategy.BUFFER)
    }

    private fun internalCompress(photo: Photo): Publisher<Photo> {
        // Remote photos and already failed ones skip compression and go straight to the upload
        // step.
        if (photo.url.isEmpty() || !photo.isLocal) {
            return Flowable.just(photo)
        }

        return Flowable.create(CompressOnSubscribe(photo), BackpressureStrategy.BUFFER)
    }

    /**
     * flatMap does not keep input order when the inner flows finish asynchronously, so the emitted
     * list can be ordered differently from the input. toList emits only after every photo has
     * finished.
     */
    private fun uploadByFlow(list: List<Photo>): Observable<List<Photo>> {
        return Flowable.fromIterable(list)
                .observeOn(Schedulers.io())
                .flatMap(this::internalCompress)
                .flatMap(this::internalUpload)
                .toList()
                .toObservable()
    }

    internal fun newOutputFile(): File {
        val date = TempFiles.dateFormat().format(Date(System.currentTimeMillis()))
        // A random number from 0 to 999 is added to the formatted time, so two files created
        // within the same time value are unlikely to share a name.
        val num = RANDOM.nextInt(1000)
        return File(TempFiles.directory(), "tiny-o-$num-$date")
    }

    internal fun getCompressOptions(photo: Photo): Tiny.FileCompressOptions {
        return defaultCompressOptions
    }

    internal fun copyAndRename(photo: Photo): File? {
        val outputPath = newOutputFile().absolutePath
        logger.info("copyAndRenameFile ${photo.url} outputPath $outputPath")
        // The null result of a failed copy is returned as is. CompressOnSubscribe turns it into an
        // empty url.
        return FileCopier.copyFileTo(File(photo.url), outputPath)
    }

    internal fun createPhoto(str: String): Photo {
        val (w, h) = readImageSize(str)
        return Photo(str, w, h)
    }

    /**
     * Reads only the image bounds, without decoding pixels, then swaps them when EXIF says the
     * image is rotated. For example, a 4000x3000 file tagged ROTATE_90 returns 3000 to 4000. If
     * the file cannot be decoded, BitmapFactory leaves both values at -1.
     */
    fun readImageSize(filePath: String): Pair<Int, Int> {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        // An unreadable EXIF block is treated as not rotated, so the raw bounds are returned.
        val rotate = try {
            val orientation = ExifInterface(filePath)
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
            orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                    orientation == ExifInterface.ORIENTATION_ROTATE_270
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        val imageWidth = if (rotate) options.outHeight else options.outWidth
        val imageHeight = if (rotate) options.outWidth else options.outHeight
        return imageWidth to imageHeight
    }

    fun uploadLocalFiles(localFiles: List<String>): Observable<List<Photo>> {
        // Each path becomes a Photo holding only that url, which internalCompress treats as local
        // before compressing it.
        val images = localFiles.map { Photo(it) }
        return uploadByFlow(images)
    }
}
