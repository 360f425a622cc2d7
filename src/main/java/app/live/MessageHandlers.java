package app.live;

/** Holds the handler of the auto-log module's messages; this app registers none. */
public final class MessageHandlers {
    private static final MessageHandlers INSTANCE = new MessageHandlers();

    private volatile MessageHandler handler;

    private MessageHandlers() {
    }

    public static MessageHandlers getInstance() {
        return INSTANCE;
    }

    public MessageHandler getHandler() {
        return handler;
    }
}
