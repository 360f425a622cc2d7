package app.live;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * <pre>
 *     desc   : 网络相关工具类
 * </pre>
 */
public class NetworkUtils {

    /**
     * 获取活动的网络
     *
     * @param context 上下文
     * @return {@link NetworkInfo}
     */
    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * 判断 wifi 是否可用
     *
     * @param context 上下文
     * @return {@code true}: 可用<br>{@code false}: 不可用
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo ni = getActiveNetworkInfo2(context);
        return ni != null && ni.isAvailable() && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }

}
