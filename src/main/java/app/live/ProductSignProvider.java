package app.live;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * The sign of this product build: the hash of the certificate the app is signed with.
 */
public final class ProductSignProvider {
    private ProductSignProvider() {
    }

    /**
     * 0 when the package or its signatures cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static int getSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return 0;
            }
            return signatures[0].hashCode();
        } catch (Exception e) {
            return 0;
        }
    }
}
