/*
 * Compression task for an image file: it reads the whole file into memory through StreamReader and
 * passes the bytes to ImageCompressor with the task's options.
 */
package app.live;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.common.CompressResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileCompressTask extends CompressTask{
    public File file;

    public FileCompressTask(Tiny.v options, boolean useOption, File file) {
        super(options, useOption);
        this.file = file;
    }

    @Override
    public CompressResult call() throws Exception {
        FileInputStream stream = null;
        try {
            // Null options skip this step.
            if (null != options && options.j) {
                // 存入图片保存的绝对路径
                options.x = file.getAbsolutePath();
            }
            stream = new FileInputStream(file);
            return ImageCompressor.compress(StreamReader.read(stream), options, useOption, true);
        } finally {
            // The stream is closed whether compression returns or throws, and a failure to close
            // is ignored.
            if (null != stream) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
