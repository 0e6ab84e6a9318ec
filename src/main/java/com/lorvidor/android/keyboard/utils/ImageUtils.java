/*
 * getPath is the entry point for API 19 and later. It handles document uris from the three system
 * providers, plain content uris and file uris; getFilePath_below19 handles only the last two.
 * Every branch that needs a lookup asks queryDataColumn for the MediaStore DATA column. Both entry
 * points finish in toFileUrl, so an unknown authority or scheme gives null.
 */
package com.lorvidor.android.keyboard.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * Turns a picture picked from the gallery into a "file:///" + absolute path, or null when the
 * picture has no file path.
 */
public class ImageUtils {

    private static final String FILE_PREFIX = "file:///";

    /**
     * For API 19 and later, where the picker may hand back a document uri.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPath(Context context, Uri uri) {
        String path = null;
        // Document uris from the picker carry their own id, and each known authority decodes that
        // id differently.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:DCIM/a.jpg"
                String[] split = docId.split(":");
                // Only the primary volume is mapped. The length check covers an id with nothing
                // after the colon: "primary:" splits into just ["primary"].
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    // A raw: id already carries the absolute path after the prefix.
                    path = docId.substring("raw:".length());
                } else {
                    // Otherwise the id is a numeric download id, looked up in the public downloads
                    // table.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    path = queryDataColumn(context, contentUri, null, null);
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // "image:42"
                String[] split = docId.split(":");
                // The number after the colon is matched against _ID in the images table; for
                // "image:42" that is the row with _ID 42.
                path = queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            path = queryDataColumn(context, uri, null, null);
        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        return toFileUrl(path);
    }

    /**
     * For systems before API 19.
     */
    public static String getFilePath_below19(Context context, Uri uri) {
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            path = queryDataColumn(context, uri, null, null);
        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        return toFileUrl(path);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // A null cursor is allowed here, because try-with-resources skips close for a null
        // resource.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (IllegalArgumentException e) {
            // The provider has no file path column.
            e.printStackTrace();
        }
        return null;
    }

    private static String toFileUrl(String path) {
        // null and an empty path both give null; any other path gets FILE_PREFIX in front.
        return TextUtils.isEmpty(path) ? null : FILE_PREFIX + path;
    }
}
