/*
 * Classifies URIs by scheme and resolves content or file URIs to a local path. A null URI has a
 * null scheme, so every check on it returns false.
 */
package app.live;

import android.database.Cursor;
import android.net.Uri;

import com.zxy.tiny.Tiny;

public final class UriUtils {

    public static boolean isHttpUri(Uri uri) {
        String scheme = getScheme(uri);
        return "https".equals(scheme) || "http".equals(scheme);
    }

    public static boolean isFileUri(Uri uri) {
        return "file".equals(getScheme(uri));
    }

    public static boolean isContentUri(Uri uri) {
        return "content".equals(getScheme(uri));
    }

    public static String getScheme(Uri uri) {
        return uri == null ? null : uri.getScheme();
    }

    public static String getFilePath(Uri uri) {
        String path = null;
        if (isContentUri(uri)) {
            // Reads the _data column of the first row. No cursor, no rows or no such column yields
            // null, as do http and null URIs.
            Cursor cursor = Tiny.getInstance().getApplication().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getColumnIndex("_data") >= 0) {
                    path = cursor.getString(cursor.getColumnIndex("_data"));
                }
                cursor.close();
            }
        } else if (isFileUri(uri)) {
            path = uri.getPath();
        }
        return path;
    }
}
