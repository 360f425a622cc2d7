/*
 * Groups image helpers in one singleton. CDN URLs get webp and thumbnail query parameters, dp
 * values become pixels, and colour strings become ints. Photos can have their EXIF rotation read,
 * be rotated, and be written out as PNG. Each cache is a process-wide map filled on first use and
 * never cleared, so repeated calls return the stored result.
 */
package app.live

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.graphics.Color
import android.util.SparseIntArray
import android.util.TypedValue
import com.velmenia.live.core.utils.getAppContext
import java.io.File
import java.io.FileOutputStream

object ImageUtils {

    /**
     * A substring match against these hosts decides whether a URL gets processing parameters; any
     * other URL passes through unchanged.
     */
    private val CDN_HOSTS = listOf(
            "http://cdn.liveapp.example",
            "http://img-a.dubai.storage.example",
            "http://check-img.dubai.storage.example",
            "http://img-b.dubai.storage.example",
            "http://img.sh.storage.example",
            "http://img.cn.storage.example",
            "http://img.hk.storage.example",
            "http://static.liveapp.example"
    )

    /**
     * image url map
     */
    private val urlCache = mutableMapOf<String, String>()

    private val dimenCache = SparseIntArray()

    private val colorCache = mutableMapOf<String, Int>()

    /**
     * build url
     */
    fun buildImageUrl(url: String?, width: Int, height: Int = width, quality: Int = 75, type: Int = 8): String? {
        // Null or empty input comes back as is.
        if (url.isNullOrEmpty()) return url
        if (!CDN_HOSTS.any { url!!.contains(it) }) return url
        // Every parameter is part of the key, so the same URL at another size or quality gets its
        // own entry.
        val key = "$url-$width-$height-$quality-$type"
        var cacheUrl = urlCache[key]
        if (!cacheUrl.isNullOrEmpty()) {
            return cacheUrl
        }
        // Example: buildImageUrl(u, 200) takes height 200, quality 75 and type 8, and yields u +
        // "?iopcmd=convert&dst=webp&Q=75|iopcmd=thumbnail&type=8&width=200&height=200".
        cacheUrl = "$url" +
                "?iopcmd=convert&dst=webp&Q=$quality" +
                "|iopcmd=thumbnail&type=$type&width=$width&height=$height"
        urlCache[key] = cacheUrl
        return cacheUrl
    }

    fun dimenToPx(i: Int): Int {
        return dimenToPx(i, getAppContext())
    }

    fun dimenToPx(i: Int, context: Context): Int {
        // SparseIntArray returns 0 for a missing key, so only positive results count as cached and
        // a result of 0 is recomputed on each call. The key is the dp value alone, so the first
        // context's density is reused for later contexts.
        val dimen = dimenCache[i]
        if (dimen > 0) return dimen
        // Converts dp to px and truncates the result, e.g. 16 dp at density 2.0 gives 32 and at
        // 1.5 gives 24.
        return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, i.toFloat(), context.resources.displayMetrics).toInt().apply {
            dimenCache.put(i, this)
        }
    }

    fun parseColorCached(color: String): Int {
        colorCache[color]?.let {
            return it
        }
        // A string that fails to parse logs the exception and returns 0; that 0 is not stored, so
        // the string is parsed again next time.
        return try {
            val tmp = Color.parseColor(color)
            colorCache[color] = tmp
            tmp
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * The rotation in degrees that the file's EXIF orientation asks for; 0 when it has none.
     */
    fun readDegree(path: String): Int = when (try {
        ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    } catch (e: Exception) {
        ExifInterface.ORIENTATION_NORMAL
    }) {
        // Mirrored and transposed orientations fall to else and give 0, as does any read failure
        // caught above.
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }

    fun rotate(degree: Int, bitmap: Bitmap?): Bitmap? {
        bitmap ?: return null
        val matrix = Matrix().apply { postRotate(degree.toFloat()) }
        // Filtering is on; for 90 or 270 degrees the result's width and height are swapped
        // relative to the source.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun save(bitmap: Bitmap?, file: File) {
        bitmap ?: return
        // use closes the stream even if compress throws, and PNG is lossless, so the quality
        // argument has no effect. A null bitmap returns before the file is opened, leaving the
        // file untouched.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
