/*
 * Protobuf-lite style message holding a timestamp, title, label, enabled flag and three repeated
 * fields, with a Builder that edits a working instance. Presence of the timestamp and label is
 * tracked in bitField. Repeated fields start as the shared empty list and are copied before the
 * first write. dynamicMethod supplies the runtime with new instances, builders, field info, the
 * default instance and a lazily created parser.
 */
package app.live;

import java.util.Collections;
import java.util.List;

public final class ProtoMessage extends GeneratedMessage<ProtoMessage, ProtoMessage.Builder> implements MessageOrBuilder {
    public static volatile Parser<ProtoMessage> parser;
    public int bitField;
    public int count;
    public long timestamp;
    public String title_ = "";
    public ProtobufList<ItemMessage> itemsList = GeneratedMessage.emptyList();
    public ProtobufList<Message2> entriesList = GeneratedMessage.emptyList();
    public ProtobufList<TagMessage> tagsList = GeneratedMessage.emptyList();
    public boolean enabled;
    public String label_ = "";
    /**
     * Initialized before the static block below, which relies on it being set, because static
     * initializers run in textual order.
     */
    public static final ProtoMessage defaultInstance = new ProtoMessage();

    static {
        GeneratedMessage.registerDefaultInstance(ProtoMessage.class, defaultInstance);
    }

    public static ProtoMessage defaultInstance() {
        return defaultInstance;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean hasTimestamp() {
        // Bit 1 of bitField marks the timestamp as set; hasLabel uses bit 2.
        return (this.bitField & 1) != 0;
    }

    public final String getTitle() {
        return this.title_;
    }

    public final List<ItemMessage> getItemsList() {
        return this.itemsList;
    }

    public final void clearTags() {
        // Swaps in the shared empty list rather than clearing the current list in place.
        this.tagsList = GeneratedMessage.emptyList();
    }

    public final void setEntries(int i, Message2 message) {
        if (message == null) {
            throw new NullPointerException();
        } else if (this.entriesList.isModifiable()) {
            this.entriesList.set(i, message);
        } else {
            this.entriesList = GeneratedMessage.mutableCopy(this.entriesList);
            this.entriesList.set(i, message);
        }
    }

    public final List<TagMessage> getTagsList() {
        return this.tagsList;
    }

    public final boolean hasLabel() {
        return (this.bitField & 2) != 0;
    }

    /**
     * These static forwarders let the Builder reach the instance mutators on its working message.
     */
    public static void setEntries(ProtoMessage message, int i, Message2 message2) {
        message.setEntries(i, message2);
    }

    public static ProtoMessage getDefaultInstance() {
        return defaultInstance;
    }

    public static void clearTags(ProtoMessage message) {
        message.clearTags();
    }

    public final int getEntriesCount() {
        return this.entriesList.size();
    }

    public final Message2 getEntries(int i) {
        return this.entriesList.get(i);
    }

    public static Builder newBuilder() {
        return (Builder) defaultInstance.createBuilder();
    }

    // Dispatches the generic message operations selected by the method index
    @Override
    public final Object dynamicMethod(int i, Object obj, Object obj2) {
        switch (MethodSwitchMap.ORDINALS[i - 1]) {
            case 1:
                return new ProtoMessage();
            case 2:
                return new Builder(null);
            case 3:
                return GeneratedMessage.newMessageInfo(defaultInstance, "", new Object[]{"", "", "", "", "", ItemMessage.class, "", Message2.class, "", TagMessage.class, "", ""});
            case 4:
                return defaultInstance;
            case 5:
                Parser<ProtoMessage> localParser = parser;
                // Double-checked locking: the volatile field is read again under the class lock,
                // so only one parser is created even when several threads arrive at once.
                if (localParser == null) {
                    synchronized (ProtoMessage.class) {
                        localParser = parser;
                        if (localParser == null) {
                            localParser = new GeneratedMessage.DefaultParser<>(defaultInstance);
                            parser = localParser;
                        }
                    }
                }
                return localParser;
            case 6:
                return Byte.valueOf((byte) 1);
            case 7:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static final class Builder extends GeneratedMessage.Builder<ProtoMessage, Builder> implements MessageOrBuilder {
        public Builder() {
            super(ProtoMessage.getDefaultInstance());
        }

        public final Builder clearTags() {
            // Once isBuilt is set, copyOnWrite runs and the flag is cleared before the working
            // instance is changed; setEntries below follows the same order.
            if (isBuilt) {
                copyOnWrite();
                isBuilt = false;
            }
            ProtoMessage.clearTags((ProtoMessage) instance);
            return this;
        }

        public final int getEntriesCount() {
            return ((ProtoMessage) instance).getEntriesCount();
        }

        public final List<TagMessage> getTagsList() {
            // Wrapped read-only so callers cannot change the builder's list directly.
            return Collections.unmodifiableList(((ProtoMessage) instance).getTagsList());
        }

        public final Message2 getEntries(int i) {
            return ((ProtoMessage) instance).getEntries(i);
        }

        /**
         * Delegates to the no-argument constructor; dynamicMethod calls it with null.
         */
        public Builder(MethodSwitchMap switchMap) {
            this();
        }

        public final Builder setEntries(int i, Message2.Builder builder) {
            if (isBuilt) {
                copyOnWrite();
                isBuilt = false;
            }
            // The nested builder is built before storing, so the message holds a Message2 rather
            // than the builder.
            ProtoMessage.setEntries((ProtoMessage) instance, i, (Message2) builder.build());
            return this;
        }
    }
}
