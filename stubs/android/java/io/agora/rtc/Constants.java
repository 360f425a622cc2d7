// Stand-in for Agora RTC 3.x Constants, in-process, for running under Robolectric.
package io.agora.rtc;

/** The constants the project passes to and compares with the RTC engine. */
public class Constants {
    public static final int ERR_OK = 0;

    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    /** The project passes these as the literals 1 (broadcaster) and 2 (audience) too. */
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;

    /** Which media a channel join sets up. */
    public enum MediaType {
        AUDIO_ONLY,
        VIDEO_ONLY,
        AUDIO_AND_VIDEO
    }
}
