/*
 * Streams a source into a sink in chunks and reports progress to a listener, either after a byte
 * or percentage interval or on a timer. writeTo2 converts progressConfig.interval to the unit its
 * mode needs and then copies and counts bytes. Its finally block stops the timer, sends a final
 * timed report and closes the source, and the counters are fresh AtomicLongs on every write.
 */
package app.live;

import cn.ucloud.ufile.http.ProgressConfig;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

public abstract class ProgressRequestBody<T> extends RequestBody {
    public MediaType mediaType;
    public ProgressListener listener;
    public Timer progressTimer;
    public ProgressTimerTask progressTask;
    public AtomicLong bytesWrittenTotal;
    public AtomicLong intervalBytes;
    public T payload;
    public long totalBytes = 0L;
    /**
     * Maximum number of bytes requested from the source per read.
     */
    public long bufferSize = 262144L;
    public ProgressConfig progressConfig;

    public ProgressRequestBody setContentType(MediaType contentType) {
        this.mediaType = contentType;
        return this;
    }

    @Override
    public MediaType contentType() {
        return this.mediaType;
    }

    public ProgressRequestBody<T> setProgressConfig(ProgressConfig progressConfig) {
        // A null config keeps the current one instead of clearing it.
        this.progressConfig = progressConfig == null ? this.progressConfig : progressConfig;
        return this;
    }

    @Override
    public long contentLength() {
        return this.totalBytes;
    }

    public void writeTo2(BufferedSink sink, Source source) throws IOException {
        this.bytesWrittenTotal = new AtomicLong(0L);
        this.intervalBytes = new AtomicLong(0L);
        if (this.listener != null) {
            long totalBufferCount;
            // progressConfig must be non-null even without a listener, because the finally block
            // reads its type. The interval is overwritten in place with the converted value.
            switch (this.progressConfig.type) {
                case PROGRESS_INTERVAL_BUFFER:
                    // Clamped to 0..totalBytes-1, so interval 5000 with totalBytes 1000 becomes
                    // 999; with totalBytes 0 it becomes 0.
                    this.progressConfig.interval = Math.max(0L, Math.min(this.totalBytes - 1L, this.progressConfig.interval));
                    break;
                case PROGRESS_INTERVAL_PERCENT:
                    totalBufferCount = this.progressConfig.interval;
                    if (totalBufferCount >= 0L && totalBufferCount <= 100L) {
                        // Converts a percent to bytes: 25 with totalBytes 1000 gives 250. An
                        // out-of-range percent becomes 0, which reports after every read.
                        this.progressConfig.interval = (long)(1.0F * (float)this.totalBytes * ((float)totalBufferCount / 100.0F));
                    } else {
                        this.progressConfig.interval = 0L;
                    }
                    break;
                case PROGRESS_INTERVAL_TIME:
                    this.progressConfig.interval = Math.max(0L, this.progressConfig.interval);
                    this.progressTimer = new Timer();
                    this.progressTask = new ProgressTimerTask(this.totalBytes);
                    totalBufferCount = this.progressConfig.interval;
                    // The interval is in milliseconds. With 0, no periodic report is scheduled and
                    // only the final one in the finally block is sent.
                    if (totalBufferCount > 0L) {
                        this.progressTimer.scheduleAtFixedRate(this.progressTask, totalBufferCount, totalBufferCount);
                    }
            }
        }

        try {
            long read;
            while((read = source.read(sink.buffer(), this.bufferSize)) > 0L) {
                sink.flush();
                if (this.listener != null) {
                    long totalBufferCount = this.bytesWrittenTotal.addAndGet(read);
                    long intervalBufferCount = this.intervalBytes.addAndGet(read);
                    // In byte and percent modes, a report fires at the last byte or when the bytes
                    // since the previous report reach the interval. With interval 250 and 300-byte
                    // reads of a 1000-byte total, reports come at 300, 600, 900 and 1000.
                    if (this.progressConfig.type != ProgressConfig.ProgressIntervalType.PROGRESS_INTERVAL_TIME && (totalBufferCount >= this.totalBytes || intervalBufferCount >= this.progressConfig.interval)) {
                        this.intervalBytes.set(0L);
                        this.listener.onProgress(totalBufferCount, this.totalBytes);
                    }
                }
            }
        } finally {
            if (this.progressConfig.type == ProgressConfig.ProgressIntervalType.PROGRESS_INTERVAL_TIME) {
                if (this.progressTask != null) {
                    this.progressTask.cancel();
                }

                if (this.progressTimer != null) {
                    this.progressTimer.cancel();
                }

                if (this.listener != null) {
                    // Uses the same lock as ProgressTimerTask, so this final report does not
                    // overlap a timer report.
                    synchronized(this.bytesWrittenTotal) {
                        this.listener.onProgress(this.bytesWrittenTotal.get(), this.totalBytes);
                    }
                }
            }

            // Runs even when reading or flushing throws.
            StreamUtils.close(source);
        }

    }

    public ProgressRequestBody setListener(ProgressListener listener) {
        this.listener = listener;
        return this;
    }

    public class ProgressTimerTask extends TimerTask {

        public long reportedTotal = 0;

        public ProgressTimerTask(long reportedTotal) {
            this.reportedTotal = reportedTotal;
        }

        @Override
        public void run() {
            if (ProgressRequestBody.this.listener != null) {
                synchronized (ProgressRequestBody.this.bytesWrittenTotal) {
                    // Runs on the Timer thread and reports the running byte count against the
                    // total captured at construction.
                    ProgressRequestBody.this.listener.onProgress(ProgressRequestBody.this.bytesWrittenTotal.get(), this.reportedTotal);
                }
            }
        }
    }
}
