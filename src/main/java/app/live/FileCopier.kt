package app.live

import okio.BufferedSink
import okio.Okio
import okio.Source
import java.io.File
import java.io.FileNotFoundException

object FileCopier {
    @Throws(FileNotFoundException::class)
    fun copyFileTo(
            sourceFile: File,
            targetFilePath: String
    ): File? {
        val file = Okio.source(sourceFile)

        return writeToFile(file, targetFilePath)
    }

    /**
     * 将 source 写入 targetFilePath 对应的文件，父目录不存在则创建；
     * 写入出错时仍返回该文件对象
     */
    fun writeToFile(source: Source, targetFilePath: String): File? {
        var outputStream: BufferedSink? = null
        var file: File? = null
        try {
            file = File(targetFilePath)
            // A path with no parent gives a null parentFile. The exception is caught below, and
            // the unwritten file is still returned.
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            outputStream = Okio.buffer(Okio.sink(file))
            outputStream!!.writeAll(source)
        } catch (e: Exception) {
            // 出错时忽略，直接返回当前的 file
        } finally {
            // This runs on success and on failure, so the sink and the source are always closed.
            StreamCloser.closeQuietly(outputStream)
            try {
                source.close()
            } catch (e: Exception) {
                // 关闭出错时忽略
            }
        }
        return file
    }
}
