package app.live;

import com.velmenia.live.R;

/** The like-heart images of the room, numbered from 1. */
public final class HeartDrawableUtil {

    private static final int[] HEARTS = {
            R.drawable.room_heart_1, R.drawable.room_heart_2,
            R.drawable.room_heart_3, R.drawable.room_heart_4};

    private HeartDrawableUtil() {
    }

    /** The drawable of heart index (1 to 4); other values wrap around into that range. */
    public static int getHeartRes(int index) {
        int i = ((index - 1) % HEARTS.length + HEARTS.length) % HEARTS.length;
        return HEARTS[i];
    }
}
