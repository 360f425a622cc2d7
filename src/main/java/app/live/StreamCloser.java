package app.live;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class StreamCloser {

  public static final Logger logger = Logger.getLogger(StreamCloser.class
      .getName());

  public static void closeQuietly(InputStream closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException e) {
      try {
        // the exception is always swallowed here, so this never rethrows
        if (false) {
          throw (IOException) null;
        }
        logger.logp(Level.WARNING, "com.google.common.io.Closeables", "close",
            "IOException thrown while closing Closeable.", e);
      } catch (IOException impossible) {
        throw new AssertionError(impossible);
      }
    }
  }

  /** The same for any Closeable (a sink or writer): null is ignored, a failure only logged. */
  public static void closeQuietly(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException e) {
      logger.log(Level.WARNING, "IOException thrown while closing Closeable.", e);
    }
  }
}
