/*
 * Holds a message made of strings, a timestamp, a flag, a string list and a list of ConfigMessage.
 * The base class reaches everything type-specific through dynamicMethod: new instances, a Builder,
 * field info, the shared default instance, the parser and the cached initialization byte. A static
 * block registers DEFAULT_INSTANCE with the base class, parser() routes through dynamicMethod, and
 * Builder starts from the default instance. Getters return the fields as stored.
 */
package app.live;

import java.util.List;

/**
 * Represents a message type.
 **/
public final class ProtoMessage2 extends
        LiteMessage<ProtoMessage2, ProtoMessage2.Builder> implements
        app.live.LiteMessageOrBuilder {
    /**
     * Created lazily in dynamicMethod case 5; volatile so other threads see a fully built parser.
     */
    public static volatile MessageParser<app.live.ProtoMessage2>
            PARSER;
    public static final app.live.ProtoMessage2 DEFAULT_INSTANCE = new ProtoMessage2();
    public int type_;
    public long timestamp_;
    public boolean active_;
    /**
     * Starts at 2, unlike the 1 or 0 that case 7 writes; case 6 returns whatever is stored.
     */
    public byte memoizedIsInitialized = 2;
    public java.lang.String name_ = "";
    public java.lang.String description_ = "";
    public java.lang.String address_ = "";
    public java.lang.String title_ = "";
    /**
     * Both lists start as the base class's shared empty list.
     */
    public ProtoList<java.lang.String> tags_ =
            LiteMessage.emptyList();
    public java.lang.String imageUrl_ = "";
    public ProtoList<app.live.ConfigMessage>
            items_ = LiteMessage.emptyList();
    public java.lang.String category_ = "";
    public java.lang.String notes_ = "";
    public java.lang.String label_ = "";
    public java.lang.String extra_ = "";

    static {
        // Runs when the class loads, so the base class can find the default instance by class
        // before any parse.
        LiteMessage.registerDefaultInstance(ProtoMessage2.class, DEFAULT_INSTANCE);
    }

    public static MessageParser<app.live.ProtoMessage2> parser() {
        // Goes through GET_PARSER so every caller shares the same lazily made PARSER.
        return (MessageParser<app.live.ProtoMessage2>) DEFAULT_INSTANCE.dynamicMethod(
                LiteMessage.Method.GET_PARSER, null, null);
    }

    public static app.live.ProtoMessage2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @java.lang.Deprecated
    public final java.lang.String getAddress() {
        return address_;
    }

    public final boolean getActive() {
        return active_;
    }

    public final long getTimestamp() {
        return timestamp_;
    }

    @java.lang.Deprecated
    public final List<app.live.ConfigMessage> getItemsList() {
        return items_;
    }

    public final java.lang.String getLabel() {
        return label_;
    }

    @java.lang.Deprecated
    public final java.lang.String getTitle() {
        return title_;
    }

    @java.lang.Override
    public final java.lang.Object dynamicMethod(
            int method,
            java.lang.Object arg0, java.lang.Object arg1) {
        // Dispatches on the operation requested by the base class.
        switch (MethodSwitchMap.CASES[method - 1]) {
            case 1: {
                return new ProtoMessage2();
            }
            case 2: {
                return new Builder();
            }
            case 3: {
                // This array and the string passed with it describe the fields to the base class;
                // the class literal is its only non-string entry.
                java.lang.Object[] objects = new java.lang.Object[]{
                        "", "", "", "", "", "", "", "",
                        app.live.ConfigMessage.class,
                        "", "", "", "", "", "",
                };
                return LiteMessage.newMessageInfo(DEFAULT_INSTANCE, "", objects);
            }
            case 4: {
                return DEFAULT_INSTANCE;
            }
            case 5: {
                // Double-checked locking: a single volatile read on the common path, and a second
                // check inside the lock so only one parser is ever stored.
                MessageParser<app.live.ProtoMessage2> PARSER = ProtoMessage2.PARSER;
                if (PARSER == null) {
                    synchronized (app.live.ProtoMessage2.class) {
                        PARSER = ProtoMessage2.PARSER;
                        if (PARSER == null) {
                            PARSER =
                                    new LiteMessage.DefaultParser<>(
                                            DEFAULT_INSTANCE);
                            ProtoMessage2.PARSER = PARSER;
                        }
                    }
                }
                return PARSER;
            }
            case 6: {
                return memoizedIsInitialized;
            }
            case 7: {
                // A non-null arg0 stores 1, null stores 0.
                memoizedIsInitialized = (byte) (arg0 != null ? 1 : 0);
                return null;
            }
            default:
                throw new UnsupportedOperationException();
        }
    }

    public final java.lang.String getImageUrl() {
        return imageUrl_;
    }

    public final java.lang.String getExtra() {
        return extra_;
    }

    @java.lang.Deprecated
    public final java.lang.String getNotes() {
        return notes_;
    }

    public static final class Builder extends
            LiteMessage.BaseBuilder<
                    app.live.ProtoMessage2, Builder> implements
            app.live.LiteMessageOrBuilder {
        /**
         * Starts from the shared default instance, not from a new message.
         */
        public Builder() {
            super(ProtoMessage2.getDefaultInstance());
        }
    }

}
