/*
 * Turns a throwable from compression work into one log entry with the thread name, message and
 * full stack trace, written only while Tiny's debug mode is on.
 */
package app.live;

import com.zxy.tiny.Tiny;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CompressionLogger {
    public static void logError(Throwable e) {
        if (e == null || !Tiny.getInstance().isDebug()) {
            return;
        }
        // The trace is printed into an in-memory writer and flushed, so the whole text is in the
        // string before it is read.
        final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        printWriter.flush();

        final String stackTrace = stringWriter.toString();

        AppLogger.log("an exception appeared in the process of compression! " +
                "exception information:\n" +
                "thread-name:" + Thread.currentThread().getName() + "\n" +
                "exception-message:" + e.getMessage() + "\n" +
                "stacktrace:" + stackTrace);
    }
}
