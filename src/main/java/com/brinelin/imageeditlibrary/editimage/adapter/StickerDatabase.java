package com.brinelin.imageeditlibrary.editimage.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The recent stickers (photo cut-outs and picked stickers) shown on the first sticker tab: one row
 * per file path in sticker_table.sticker_path_name. The sticker pages and adapters query, insert
 * and delete the rows themselves; they insert every known path again on each addition, so the
 * path is unique and a repeated insert adds no row.
 */
public class StickerDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "sticker.db";
    private static final int DATABASE_VERSION = 1;

    private static StickerDatabase instance;

    private StickerDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized StickerDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new StickerDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sticker_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, sticker_path_name TEXT UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
