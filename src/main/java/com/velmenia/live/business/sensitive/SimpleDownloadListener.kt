/*
 * Listens to one download task for a single request and logs every connection and fetch event with
 * the request's file name and URL. taskStart zeroes the byte count, downloadFromBeginning records
 * the total length, and fetchProgress adds each chunk and logs a clamped fraction. taskEnd passes
 * the request to the callback only when the task ends as completed.
 */
package com.velmenia.live.business.sensitive

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import app.live.DebugLogger
import com.liulishuo.okdownload.DownloadListener
import app.live.DownloadRequest
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause

/**
 * 只关注: start progress finish
 */
class SimpleDownloadListener(
    private val item: DownloadRequest,
    private val completedCallback: ((item: DownloadRequest) -> Unit)
) : DownloadListener {

    /**
     * Set only by downloadFromBeginning. On a resume from a breakpoint it stays 0, so no progress
     * fraction is logged.
     */
    private var totalLength: Long = 0
    /**
     * Sum of increaseBytes across all blocks since the last taskStart.
     */
    private var downloadedBytes: Long = 0

    private val logger by lazy { DebugLogger(javaClass.simpleName) }

    override fun connectEnd(
        task: DownloadTask,
        blockIndex: Int,
        responseCode: Int,
        responseHeaderFields: MutableMap<String, MutableList<String>>
    ) {
        logger.info("connectEnd ${item.fileName} ${task.url} $blockIndex $responseCode")
    }

    override fun downloadFromBeginning(
        task: DownloadTask,
        info: BreakpointInfo,
        cause: ResumeFailedCause
    ) {
        logger.info("downloadFromBeginning ${item.fileName} ${task.url} $info $cause")
        totalLength = info.totalLength
    }

    override fun fetchStart(task: DownloadTask, blockIndex: Int, contentLength: Long) {
        logger.info("fetchStart ${item.fileName} ${task.url} $blockIndex $contentLength")
    }

    override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {
        logger.info("fetchProgress ${item.fileName} ${task.url} $blockIndex $increaseBytes")
        downloadedBytes += increaseBytes
        if (this.totalLength > 0) {
            // Multiplying by 1f makes this a float division; a Long division would truncate to 0
            // until the download finished.
            val progress = (downloadedBytes * 1f) / totalLength
            // Clamps the fraction to the range 0.01 to 1. For example, 500 of 100000 bytes gives
            // 0.005 and is logged as 0.01, and a count past the total is logged as 1.
            val progress2 = when {
                progress < 0.01f -> 0.01f
                progress > 1f -> 1f
                else -> progress
            }
            logger.info("fetchProgress ${progress2} ${downloadedBytes}/${totalLength}")
        }
    }

    override fun fetchEnd(task: DownloadTask, blockIndex: Int, contentLength: Long) {
        logger.info("fetchEnd ${item.fileName} ${task.url} $blockIndex $contentLength")
    }

    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: java.lang.Exception?) {
        logger.info("taskEnd ${item.fileName} ${task.url} $cause ${realCause?.message}")

        // Any other end cause, such as an error or cancellation, is only logged, and the callback
        // is not called.
        if (cause == EndCause.COMPLETED) {
            completedCallback(item)
        }
    }

    override fun connectStart(
        task: DownloadTask,
        blockIndex: Int,
        requestHeaderFields: MutableMap<String, MutableList<String>>
    ) {
        logger.info("connectStart ${item.fileName} ${task.url} $blockIndex")
    }

    override fun connectTrialEnd(
        task: DownloadTask,
        responseCode: Int,
        responseHeaderFields: MutableMap<String, MutableList<String>>
    ) {
        logger.info("connectTrialEnd ${item.fileName} ${task.url} $responseCode")
    }

    override fun connectTrialStart(
        task: DownloadTask,
        requestHeaderFields: MutableMap<String, MutableList<String>>
    ) {
        logger.info("connectTrialStart ${item.fileName} ${task.url}")
    }

    override fun downloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {
        logger.info("downloadFromBreakpoint ${item.fileName} ${task.url}")
    }

    override fun taskStart(task: DownloadTask) {
        logger.info("taskStart ${item.fileName} ${task.url}")
        // Reset here so that a restarted task does not add to bytes counted by an earlier run of
        // this listener.
        downloadedBytes = 0
    }
}
