package com.velmenia.live.business.live.utils.sensitive

import app.live.DebugLogger
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

object ZipHelper {

    private val logger by lazy { DebugLogger(ZipHelper::class.java.simpleName) }

    fun unzip(zipFileString: String, outPathString: String) {

        logger.info("unzip $zipFileString $outPathString")

        var inDel: ZipInputStream? = null
        try {
            inDel = ZipInputStream(FileInputStream(zipFileString))
            // Adding the trailing separator keeps a sibling such as "out2" from passing the prefix
            // check for "out". Entries that resolve outside it, e.g. "../x", are skipped.
            val outDir = File(outPathString).canonicalPath + File.separator

            var zipEntry: ZipEntry?

            while (inDel.nextEntry.also { zipEntry = it } != null) {
                logger.info("process $zipEntry")
                if (!zipEntry!!.isDirectory) {//file
                    val filename = zipEntry!!.name
                    val file = File(outPathString + File.separator + filename)
                    if (!file.canonicalPath.startsWith(outDir)) {
                        logger.info("skip entry outside target $filename")
                        continue
                    }

                    logger.info("create file $filename")

                    // A file entry may come before its directory entry, or have none, so parents
                    // are created here.
                    if (!file.parentFile.exists()) {
                        val mk = file.parentFile.mkdirs()
                        logger.info("create file parent $mk ${file.parentFile.absolutePath}")
                    }

                    if (!file.exists()) {
                        val nf = file.createNewFile()
                        logger.info("create file $nf ${file.absolutePath}")
                    } else {
                        logger.info("create file already exists ${file.absolutePath}")
                    }

                    // An existing file is truncated and overwritten.
                    val out = FileOutputStream(file)
                    try {
                        val buffer = ByteArray(8192)
                        var readLen = 0
                        // Reads only the current entry and returns -1 at its end, not at the end
                        // of the archive.
                        while (inDel.read(buffer).also { readLen = it } != -1) {
                            out.write(buffer, 0, readLen)
                            out.flush()
                        }
                    } finally {
                        closeQuietly(out)
                    }
                } else {//dir path
                    val filename = zipEntry!!.name
                    // Drops the trailing '/' of a directory entry, e.g. "a/b/" becomes "a/b".
                    val ftemp = filename.substring(0, filename.length - 1)
                    val file = File(outPathString + File.separator + ftemp)
                    if (!file.canonicalPath.startsWith(outDir)) {
                        logger.info("skip entry outside target $ftemp")
                        continue
                    }

                    logger.info("create folder $ftemp")
                    // Clears a plain file in the way. A non-empty directory is not deleted, so it
                    // takes the "already exists" branch.
                    if (file.exists()) {
                        file.delete()
                        logger.info("create folder delete dirty file")
                    }

                    if (!file.exists()) {
                        val mkdirs = file.mkdirs()
                        logger.info("create folder $mkdirs ${file.absolutePath}")
                    } else {
                        logger.info("create folder already exists ${file.absolutePath}")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            closeQuietly(inDel)
        }

        logger.info("unzip completed $zipFileString $outPathString")
    }

    /**
     * Errors on close are swallowed.
     */
    private fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (ignored: Exception) {
            }
        }
    }

}
