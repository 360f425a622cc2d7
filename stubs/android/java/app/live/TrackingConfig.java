// Stand-in for the configuration of the app's analytics tracker (TrackingService): it keeps the
// values it is given; nothing reads them, as no analytics service is reached from here.
package app.live;

public final class TrackingConfig {
    private final Builder builder;

    private TrackingConfig(Builder builder) {
        this.builder = builder;
    }

    public static final class Builder {
        private String apiBaseUrl;
        private String appKey;
        private String channel;
        private String device;
        private String userId;
        private String appChannel;
        private String mode;
        private String configKey;
        private boolean debug;

        public Builder setApiBaseUrl(String apiBaseUrl) {
            this.apiBaseUrl = apiBaseUrl;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setDevice(String device) {
            this.device = device;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public Builder setMode(String mode) {
            this.mode = mode;
            return this;
        }

        public Builder setConfigKey(String configKey) {
            this.configKey = configKey;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TrackingConfig build() {
            return new TrackingConfig(this);
        }
    }
}
