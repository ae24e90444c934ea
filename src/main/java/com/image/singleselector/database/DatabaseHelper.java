package com.image.singleselector.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.image.singleselector.entry.Image;

import java.util.ArrayList;

/**
 * The gallery's database. It holds favorite_table, which the gallery and the viewer rewrite from
 * ProductionLauncher.selectedImages whenever they stop, and which the album loader reads back
 * into that list once a process.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "production.db";
    private static final int DATABASE_VERSION = 1;
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * One helper for the whole process, built on the application context.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS favorite_table (favorite_path varchar(20) primary key, favorite_time integer, favorite_duration integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds each favorite_table row (path, date added, size or video duration) that the list
     * doesn't hold yet.
     */
    public void readFavorites(ArrayList<Image> favorites) {
        Cursor cursor = getReadableDatabase().query("favorite_table", new String[]{"favorite_path", "favorite_time", "favorite_duration"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                Image image = new Image();
                image.setPath(cursor.getString(0));
                image.setDateAdded(cursor.getLong(1));
                image.setSize(cursor.getLong(2));
                if (!favorites.contains(image)) {
                    favorites.add(image);
                }
            }
        } finally {
            cursor.close();
        }
    }
}
