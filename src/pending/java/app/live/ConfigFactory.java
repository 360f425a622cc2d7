/*
 * Hands out a chainable builder for configuration values such as user, channel, locale, model,
 * version and region, whose build returns the finished ConfigFactory.
 */
package app.live;

public abstract class ConfigFactory {

    public static ConfigBuilder newBuilder() {

        ConfigImpl.ConfigImplBuilder configBuilder = new ConfigImpl.ConfigImplBuilder();

        // The level starts at Integer.MIN_VALUE, the lowest int, until the caller sets one.
        configBuilder.setLevel(Integer.MIN_VALUE);
        return configBuilder;
    }

    /**
     * A builder for constructing {@link ConfigFactory ConfigFactory} objects.
     */
    public abstract static class ConfigBuilder {

        public abstract ConfigBuilder setLevel(int level);

        public abstract ConfigBuilder setUserId(String userId);

        public abstract ConfigBuilder setChannel(String channel);

        public abstract ConfigBuilder setLanguage(String language);

        public abstract ConfigBuilder setCountry(String country);

        public abstract ConfigBuilder setModel(String model);

        public abstract ConfigBuilder setVersion(String version);

        public abstract ConfigBuilder setRegion(String region);

        public abstract ConfigFactory build();
    }

}
