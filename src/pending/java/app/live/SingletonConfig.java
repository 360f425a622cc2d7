/*
 * A lazily created, process-wide holder of one ConfigHolder; createRequest pairs that shared
 * instance with an entity and built options.
 */
package app.live;

public class SingletonConfig {

    public volatile static SingletonConfig mInstance;
    public ConfigHolder config = new ConfigHolder();

    public ConfigHolder getConfig() {
        return config;
    }

    public static SingletonConfig getInstance() {
        // The volatile field and the second null check inside the lock keep concurrent first calls
        // to a single instance.
        if (mInstance == null) {
            synchronized (SingletonConfig.class) {
                if (mInstance == null) {
                    mInstance = new SingletonConfig();
                }
            }
        }
        return mInstance;
    }

    public static ConfigRequest createRequest(ConfigEntity configEntity, RequestOptions options) {
        return new ConfigRequest(getInstance(), configEntity, options.build());
    }
}
