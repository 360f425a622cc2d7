/*
 * Downloads four sensitive-word zip archives into a "sensi" folder under the app's files
 * directory, then unpacks them there, once for each configured word-list version. download checks
 * the stored version, resets the shared completion state and enqueues one task per archive. Each
 * task's listener calls handleSuccess on completion, which records the archive under a lock,
 * stores the new version once every expected archive has finished, then extracts that archive.
 */
package com.velmenia.live.business.sensitive

import android.os.Environment
import app.live.AppConfig
import app.live.DebugLogger
import app.live.DownloadRequest
import com.liulishuo.okdownload.DownloadTask
import com.velmenia.live.business.live.utils.sensitive.ZipHelper
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.getAppContext
import com.velmenia.live.core.utils.getPreferenceInt
import com.velmenia.live.core.utils.runOnIO
import com.velmenia.live.core.utils.savePreference
import java.io.File

object DownloadHelper {

    private val logger by lazy { DebugLogger(javaClass.simpleName) }

    /**
     * Names of archives finished in the current run. Because it is a set, a repeated completion of
     * one name counts once. It is guarded by its own monitor because completions arrive from
     * download threads.
     */
    private val completedFiles = mutableSetOf<String>()

    /**
     * Stays 0 until download starts a run, so handleSuccess stores no version before then.
     */
    private var expectedFiles = 0

    val defaultSensitiveParentDirectory: File by lazy {
        // Uses the external app-specific directory only while external storage is mounted, and
        // internal storage otherwise.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            getAppContext().getExternalFilesDir(null)
        } else {
            getAppContext().filesDir!!
        }
    }

    private val defaultSensitiveDirectory by lazy {
        File(defaultSensitiveParentDirectory, "sensi").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    fun download() = runOnIO {
        logger.info("download")
        val version = AppConfig.getInstance().sensiWordsVersion
        // Returns early once the stored version reaches the configured one. The stored value is
        // written only after every file of a run completes, so later calls then skip all four files.
        if (getPreferenceInt("sensi_version",0, "sensi") >= version) return@runOnIO

        val requests = listOf(
            DownloadRequest(Injection.pictureDomain + "sensi_words_en.zip","sensi_words_en"),
            DownloadRequest(Injection.pictureDomain + "sensi_words_ar.zip","sensi_words_ar"),
            DownloadRequest(Injection.pictureDomain + "sensi_words_in.zip","sensi_words_in"),
            DownloadRequest(Injection.pictureDomain + "sensi_words_tr.zip","sensi_words_tr"))
        synchronized(completedFiles) {
            completedFiles.clear()
            expectedFiles = requests.size
        }
        for (request in requests) {
            _internalDownload(request)
        }
    }

    private fun _internalDownload(request: DownloadRequest) {
        logger.info("download $defaultSensitiveDirectory/${request.fileName} from ${request.url}")

        // A skipped request never completes, so that run never reaches expectedFiles and the
        // version stays unsaved.
        if (request.url.isEmpty()) return
        val task = DownloadTask.Builder(request.url, defaultSensitiveDirectory)
            .setFilename(request.fileName + ".zip")
            .setMinIntervalMillisCallbackProcess(300)
            .setAutoCallbackToUIThread(false)
            .build()

        // enqueue returns at once, and with UI-thread callbacks turned off, the listener and
        // handleSuccess run on the download library's threads.
        task.enqueue(SimpleDownloadListener(request, ::handleSuccess))
    }

    private fun handleSuccess(request: DownloadRequest) {
        synchronized(completedFiles) {
            completedFiles.add(request.fileName)
            // With four requests, the fourth distinct name brings the size to 4 and the version is
            // stored.
            if (expectedFiles > 0 && completedFiles.size >= expectedFiles) {
                savePreference("sensi_version", AppConfig.getInstance().sensiWordsVersion,"sensi")
            }
        }

        unzip(request)
    }

    private fun unzip(request: DownloadRequest) {
        // Rebuilds the path given to the task: directory, then file name, then the .zip suffix set
        // in _internalDownload.
        val zipPath = "$defaultSensitiveDirectory/${request.fileName}" + ".zip"
        val outputPath = defaultSensitiveDirectory.absolutePath
        ZipHelper.unzip(zipPath, outputPath)
    }

}
