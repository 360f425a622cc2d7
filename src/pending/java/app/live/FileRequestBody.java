/*
 * Request body carrying a file: setFile records the file and its length, and writeTo streams it
 * through the inherited progress-reporting write.
 */
package app.live;

import java.io.File;
import java.io.IOException;

public class FileRequestBody extends ProgressRequestBody<File> {
    public ProgressRequestBody setFile(File file) {
        this.payload = file;
        this.totalBytes = file.length();
        return this;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        writeTo(sink, Okio.source(payload));
    }
}
