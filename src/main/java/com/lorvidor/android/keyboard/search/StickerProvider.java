/*
 * Exposes the sticker table of StickerDatabaseHelper through a content provider under a single
 * authority. onCreate builds the helper, and query, insert, delete and update each open the
 * database through it. Each of those four runs inside a block synchronized on the Object class
 * lock, so they run one at a time in this process. Only query checks the URI: the table path
 * returns a cursor and any other path gives null. insert, delete and update act on the sticker
 * table whatever the URI.
 */
package com.lorvidor.android.keyboard.search;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public final class StickerProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://"
            + "com.lorvidor.anysoft.keyboard.inputmethod.sticker");

    private static final int TABLE_ALL = 1;
    private static final int TABLE_ID = 2;

    /**
     * Maps the table path to TABLE_ALL and the table path followed by a numeric id to TABLE_ID.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI("com.lorvidor.anysoft.keyboard.inputmethod.sticker", "sticker", TABLE_ALL);
        sUriMatcher.addURI("com.lorvidor.anysoft.keyboard.inputmethod.sticker", "sticker/#", TABLE_ID);
    }

    private StickerDatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new StickerDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        synchronized (Object.class) {
            switch (sUriMatcher.match(uri)){
                case TABLE_ALL:{
                    // Passes projection, selection, arguments and sort order straight to SQLite,
                    // with no grouping or having clause.
                    return mOpenHelper.getReadableDatabase().query("sticker",projection,selection,selectionArgs,null,null,sortOrder);
                }
                case TABLE_ID:{
                    return null;
                }
                default:
                    return null;
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (Object.class) {
               // The new row id is appended to the caller's URI; for example, id 5 on .../sticker
               // gives .../sticker/5. SQLite reports a failed insert as id -1.
               long newId = mOpenHelper.getWritableDatabase().insert("sticker",null, values);
                return ContentUris.withAppendedId(uri, newId);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (Object.class){
            // Returns the number of rows removed. A null selection removes every row.
            return mOpenHelper.getWritableDatabase().delete("sticker", selection, selectionArgs);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        synchronized (Object.class) {
            // Returns the number of rows changed. A null selection updates every row.
            return mOpenHelper.getWritableDatabase().update("sticker", values, selection, selectionArgs);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
