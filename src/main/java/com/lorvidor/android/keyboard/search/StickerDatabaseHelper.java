/*
 * Opens the keyboard.db SQLite database at schema version 1 and creates its single sticker table.
 * The table's columns match SearchSticker's fields, with _id as an autoincrementing key.
 */
package com.lorvidor.android.keyboard.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Sticker数据库
 */
public class StickerDatabaseHelper extends SQLiteOpenHelper {

    StickerDatabaseHelper(Context context) {
        super(context, "keyboard.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE sticker ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "sticker_pack_id TEXT," + "sticker_id TEXT," + "description TEXT,"
                        + "local_url TEXT," + "url TEXT," + "priority INTEGER" + ")"
        );
    }

    /**
     * Called only when the version passed to the constructor is higher than the stored one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
