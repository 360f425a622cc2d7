/*
 * Lite message type with eight string fields, all starting empty, plus a shared default instance
 * that is registered with LiteMessageBase when the class loads. The base class drives it through
 * dynamicMethod, which maps an operation code through FieldSwitchMap.methodCases. Depending on the
 * case, it creates a message or builder, supplies message info, returns the default instance, or
 * returns a parser created on first use. Cases other than 1–7 throw UnsupportedOperationException.
 */
package app.live;

public final class ConfigMessage2 extends LiteMessageBase<ConfigMessage2, ConfigMessage2.ConfigMessageBuilder> implements LiteMessageOrBuilder {
    public static final ConfigMessage2 DEFAULT_INSTANCE;
    public int bitField0;
    public String title = "";
    public String label = "";
    public String value = "";
    public String subtitle = "";
    public String hint = "";
    public String detail = "";
    public String note = "";
    public String footer = "";
    public static volatile MessageParser<ConfigMessage2> PARSER;

    public ConfigMessage2() {
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getFooter() {
        return this.footer;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getValue() {
        return this.value;
    }

    public final String getHint() {
        return this.hint;
    }

    public static ConfigMessage2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(int method, Object arg1, Object arg2) {
        MessageParser parser;
        // method is one-based, so the table is indexed at method minus one.
        switch (FieldSwitchMap.methodCases[method - 1]) {
            case 1: {
                return new ConfigMessage2();
            }
            case 2: {
                return new ConfigMessageBuilder(null);
            }
            case 3: {
                Object[] objectArray = new Object[]{"", "", "", "", "", "", "", "", ""};
                return LiteMessageBase.newMessageInfo(DEFAULT_INSTANCE, "", objectArray);
            }
            case 4: {
                return DEFAULT_INSTANCE;
            }
            case 5: {
                // Double-checked locking: the volatile read skips locking once the parser is set,
                // and the second read under the class lock keeps two threads from each creating a
                // parser.
                parser = PARSER;
                if (parser != null) return parser;
                Class<ConfigMessage2> clazz = ConfigMessage2.class;
                synchronized (clazz) {
                    parser = PARSER;
                    if (parser != null) return parser;
                    PARSER = parser = new LiteMessageBase.InstanceParser<ConfigMessage2>(DEFAULT_INSTANCE);
                }
                return parser;
            }
            case 6: {
                return (byte)1;
            }
            case 7: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }

    static {
        // The default instance is created and registered once at class load, before any
        // getDefaultInstance call can return it.
        ConfigMessage2 configMessage2;
        DEFAULT_INSTANCE = configMessage2 = new ConfigMessage2();
        LiteMessageBase.registerDefaultInstance(ConfigMessage2.class, configMessage2);
    }

    public static final class ConfigMessageBuilder
            extends LiteMessageBase.BuilderBase<ConfigMessage2, ConfigMessageBuilder>
            implements LiteMessageOrBuilder {
        public ConfigMessageBuilder() {
            super(ConfigMessage2.getDefaultInstance());
        }

        /**
         * Delegates to the no-arg constructor, so the builder case in dynamicMethod starts from
         * the default instance.
         */
        public ConfigMessageBuilder(FieldSwitchMap fieldSwitchMap) {
            this();
        }
    }
}
