/*
 * Builds the storage path strings once, when the class loads, each nested in the one before: the
 * external storage root, then voice_live/, then its cache/ folder.
 */
package app.live;

import android.os.Environment;

public class StoragePaths {

    public static String externalRoot = "";
    public static String rootDir;
    public static String voiceLiveDir;
    public static String cacheDir;

    static {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        externalRoot = root != null ? root : "";
        rootDir = externalRoot + "/";
        voiceLiveDir = rootDir + "voice_live/";
        cacheDir = voiceLiveDir + "cache/";
    }

}
