/*
 * A protobuf-lite message with a name, an enabled flag, a priority and a hidden flag, plus a
 * Builder that edits a copy of the shared default instance. Field presence is tracked as bit masks
 * in bitField. dynamicMethod answers the runtime's requests for new instances, builders, message
 * info, the default instance and a lazily created parser. A static block registers the default
 * instance.
 */
package app.live;

import java.util.Objects;

public final class Message2 extends
        GeneratedMessageLite<Message2, Message2.Builder> implements
        MessageLiteOrBuilder {
    /**
     * Presence bits: setName sets 0x1 and hasPriority reads 0x8.
     */
    public int bitField;
    public String name_ = "";

    public final String getName() {
        return name_;
    }

    public final void setName(
            String value) {
        // A null name throws before anything changes, so neither the value nor the presence bit is
        // touched.
        Objects.requireNonNull(value);
        name_ = value;
        bitField |= 0x00000001;
    }

    public boolean enabled_;

    public final boolean isEnabled() {
        return enabled_;
    }


    public int priority_;

    public final int getPriority() {
        return priority_;
    }


    public boolean hidden_;

    public final boolean isHidden() {
        return hidden_;
    }

    public static Message2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // bit 8 marks the priority as set
    public final boolean hasPriority() {
        // Tests only the mask and not the value, so a priority of 0 can still count as set.
        return ((bitField & 0x00000008) != 0);
    }

    @Override
    public final Object dynamicMethod(
            int method,
            Object arg0, Object arg1) {
        // Maps the runtime's method number to a case through the dispatch table; any mapping
        // without a case throws UnsupportedOperationException.
        switch (Message2Dispatch.methodIndex[method - 1]) {

            case 1: {
                return new Message2();
            }
            case 2: {
                return new Builder(null);
            }
            case 3: {
                Object[] objects = new Object[]{
                        "",
                        "",
                        "",
                        "",
                        "",
                };
                return newMessageInfo(DEFAULT_INSTANCE, "", objects);
            }
            case 4: {
                return DEFAULT_INSTANCE;
            }
            case 5: {
                Parser<Message2> parser = PARSER;
                // Double-checked locking on the volatile PARSER creates the parser once, even when
                // threads race on the first request.
                if (parser == null) {
                    synchronized (Message2.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER = parser =
                                    new DefaultInstanceBasedParser<Message2>(
                                            DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            }
            case 6: {
                return (byte) 1;
            }
            case 7: {
                return null;
            }
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static final Message2 DEFAULT_INSTANCE;

    static {
        // Built and registered in class initialization, before any builder can call
        // getDefaultInstance.
        Message2 defaultInstance = new Message2();
        DEFAULT_INSTANCE = defaultInstance;
        registerDefaultInstance(
                Message2.class, defaultInstance);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    Message2, Builder> implements
            MessageLiteOrBuilder {
        public Builder() {
            super(Message2.getDefaultInstance());
        }

        /**
         * The dispatch argument is ignored; case 2 passes null here.
         */
        public Builder(Message2Dispatch dispatch) {
            this();
        }

        public final String getName() {
            return instance.getName();
        }

        public final Builder setName(
                String value) {
            // After a build the builder's instance is shared with the built message, so it is
            // copied before a mutation.
            if (isBuilt) {
                copyOnWriteInternal();
                isBuilt = false;
            }
            setNameFor(instance, value);
            return this;
        }

        public final boolean isEnabled() {
            return instance.isEnabled();
        }

        public final boolean hasPriority() {
            return instance.hasPriority();
        }

        public final int getPriority() {
            return instance.getPriority();
        }

        public final boolean isHidden() {
            return instance.isHidden();
        }

    }

    public static void setNameFor(Message2 instance, String value) {
        instance.setName(value);
    }
    public static volatile Parser<Message2> PARSER;
}
