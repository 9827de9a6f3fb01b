/*
 * Turns a Uri into a path string without copying anything: file Uris pass straight through,
 * content Uris are queried once, and every other case ends in null.
 */
package helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** Turns a picked Uri into a file path. */
public final class UriUtil {

    /**
     * Private, so the class only serves its static method.
     */
    private UriUtil() {
    }

    /**
     * A file Uri gives its path; a content Uri gives the file its provider names in the media
     * data column. Anything else, or a provider without that column, gives null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Try-with-resources closes the cursor on every return; a null cursor is allowed here and
        // is simply not closed.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            return index < 0 ? null : cursor.getString(index);
        }
    }
}
