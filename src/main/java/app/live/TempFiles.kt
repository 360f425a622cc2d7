package app.live

import com.velmenia.live.core.utils.getAppContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Where the picture helper writes its temporary copies and how it stamps their names.
 */
object TempFiles {
    /** A fresh formatter each call (SimpleDateFormat is not thread-safe), e.g. "20240131_235959_123". */
    @JvmStatic
    fun dateFormat(): SimpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US)

    /** The app's cache sub-directory "tiny", created when missing. */
    @JvmStatic
    fun directory(): File = File(getAppContext().cacheDir, "tiny").apply { mkdirs() }
}
