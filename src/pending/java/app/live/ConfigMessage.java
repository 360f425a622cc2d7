/*
 * Protobuf-lite message class with string, long and boolean fields and getters; its behaviour for
 * the runtime is dispatched through dynamicMethod. The static block creates the one default
 * instance and registers it with GeneratedMessageLite before any other use. Both parser() and
 * Builder start from that instance.
 */
package app.live;

public final class ConfigMessage extends GeneratedMessageLite<ConfigMessage, ConfigMessage.Builder> implements MessageOrBuilder {
    public static final ConfigMessage defaultInstance;
    public static volatile Parser<ConfigMessage> parser;
    public int bitField;
    public long expiry;
    public boolean enabled;
    public long timestamp;
    public long updatedAt;
    public String title = "";
    public String subtitle = "";
    public String footer = "";
    public String icon = "";
    public String label = "";
    public String name = "";

    static {
        ConfigMessage configMessage = new ConfigMessage();
        defaultInstance = configMessage;
        GeneratedMessageLite.registerDefaultInstance(ConfigMessage.class, configMessage);
    }

    public static Parser<ConfigMessage> parser() {
        // Goes through dynamicMethod rather than reading the parser field, so the lazy creation
        // there runs.
        return (Parser<ConfigMessage>) defaultInstance.dynamicMethod(MethodToInvoke.GET_PARSER, null, null);
    }

    public static ConfigMessage getDefaultInstance() {
        return defaultInstance;
    }

    public final String getTitle() {
        return title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final String getFooter() {
        return footer;
    }

    public final String getIcon() {
        return icon;
    }

    public final String getLabel() {
        return label;
    }

    public final String getName() {
        return name;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final long getExpiry() {
        return expiry;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final Object dynamicMethod(int methodToInvoke, Object arg1, Object arg2) {
        // methodToInvoke is 1-based: it is reduced by one to index DynamicMethodMap.ordinals, and
        // the ordinal found picks the case. Any ordinal outside 1 to 7 throws
        // UnsupportedOperationException.
        switch (DynamicMethodMap.ordinals[methodToInvoke - 1]) {
            case 1:
                return new ConfigMessage();
            case 2:
                return new Builder(null);
            case 3:
                Object[] info = {"", "", "", "", "", "", "", "", "", "", ""};
                return GeneratedMessageLite.newMessageInfo(defaultInstance, "", info);
            case 4:
                return defaultInstance;
            case 5:
                // Double-checked locking on the class: the volatile field makes a parser published
                // by one thread visible to others, and the second read inside the lock stops two
                // threads from each storing their own.
                Parser result = parser;
                if (result == null) {
                    synchronized (ConfigMessage.class) {
                        result = parser;
                        if (result == null) {
                            result = new GeneratedMessageLite.DefaultParser(defaultInstance);
                            parser = result;
                        }
                    }
                }
                return result;
            case 6:
                return (byte) 1;
            case 7:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static final class Builder extends GeneratedMessageLite.BuilderBase<ConfigMessage, Builder> implements MessageOrBuilder {
        public Builder() {
            super(ConfigMessage.getDefaultInstance());
        }

        /**
         * The marker argument is ignored; this only delegates to the public constructor.
         */
        public Builder(DynamicMethodMap marker) {
            this();
        }
    }
}
