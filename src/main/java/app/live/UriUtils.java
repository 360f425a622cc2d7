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
        String str = null;
        if (isContentUri(uri)) {
            Cursor query = Tiny.getInstance().getApplication().getContentResolver().query(uri, null, null, null, null);
            if (query != null) {
                query.moveToFirst();
                str = query.getString(query.getColumnIndex("_data"));
                query.close();
            }
        } else if (isFileUri(uri)) {
            str = uri.getPath();
        }
        return str;
    }
}
