// Stand-in for the UFile SDK's ProgressConfig (cn.ucloud.ufile 2.6.x): how often upload progress
// is reported — every `interval` ms, percent or bytes.
package cn.ucloud.ufile.http;

public class ProgressConfig {
    public static final int DEFAULT_PROGRESS_PERIOD = 1000;
    public static final long DEFAULT_PROGRESS_BUFFER_SIZE = 256 * 1024;
    public static final int DEFAULT_PROGRESS_PERCENT = 1;

    public enum ProgressIntervalType { PROGRESS_INTERVAL_TIME, PROGRESS_INTERVAL_PERCENT, PROGRESS_INTERVAL_BUFFER }

    public ProgressIntervalType type;
    public long interval;

    private ProgressConfig(ProgressIntervalType type, long interval) {
        this.type = type;
        this.interval = interval;
    }

    public static ProgressConfig callbackDefault() {
        return callbackWithPercent(DEFAULT_PROGRESS_PERCENT);
    }

    public static ProgressConfig callbackWithPeriod(int period) {
        return new ProgressConfig(ProgressIntervalType.PROGRESS_INTERVAL_TIME, period);
    }

    public static ProgressConfig callbackWithPercent(int percent) {
        return new ProgressConfig(ProgressIntervalType.PROGRESS_INTERVAL_PERCENT, percent);
    }

    public static ProgressConfig callbackWithBuffer(long bufferSize) {
        return new ProgressConfig(ProgressIntervalType.PROGRESS_INTERVAL_BUFFER, bufferSize);
    }
}
