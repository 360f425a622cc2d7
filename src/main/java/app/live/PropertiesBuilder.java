package app.live;

import java.util.Properties;

/** Collects report properties; a null value is left out, as Properties holds none. */
public final class PropertiesBuilder {
    private final Properties properties = new Properties();

    public PropertiesBuilder put(String key, String value) {
        if (key != null && value != null) {
            properties.setProperty(key, value);
        }
        return this;
    }

    public Properties build() {
        return properties;
    }
}
