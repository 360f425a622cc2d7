package app.live;

import com.google.firebase.messaging.RemoteMessage;

/** Gets every message that the auto-log module's messaging service receives. */
public interface MessageHandler {
    void handle(RemoteMessage message);
}
