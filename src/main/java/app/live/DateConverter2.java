package app.live;

import java.util.Date;

public class DateConverter2 {

    // Mac 系统时间（1904年1月1日）与 Unix 系统时间（1970年1月1日）的差值，单位：秒
    private static long MACINTOSH_EPOCH_OFFSET_IN_SECONDS = 2082844800l;

    /**
     * 把以 1904 年 1 月 1 日为起点的秒数转成时间对象
     */
    public static Date fromMacSeconds(long appleTime) {
        // 换算成以 1970 年为起点的毫秒数
        long macMilliSeconds = (appleTime - MACINTOSH_EPOCH_OFFSET_IN_SECONDS) * 1000;
        // 获取 Java 对象
        Date date = new Date(macMilliSeconds);
        return date;
    }

    /**
     * 根据时间对象生成以 1904 年 1 月 1 日为起点的秒数
     */
    public static long toMacSeconds(Date date) {
        // Integer division drops the milliseconds, so a round trip loses sub-second precision. For
        // example, a Date of 0 ms gives 2082844800.
        long time = date.getTime() / 1000 + MACINTOSH_EPOCH_OFFSET_IN_SECONDS;
        return time;
    }

}
