// Stand-in for Agora RTC 3.x MediaIO, in-process, for running under Robolectric.
package io.agora.rtc.mediaio;

/** Frame formats a custom video source declares. */
public class MediaIO {
    public enum PixelFormat {
        NV21(3);

        private final int value;

        PixelFormat(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    public enum BufferType {
        BYTE_ARRAY(2),
        TEXTURE(3);

        private final int value;

        BufferType(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }
}
