/*
 * Keeps media rows in memory, one list per table, keyed by the Uri's second path segment, so the
 * images and video Uris get separate lists. insert copies the values, adds an _id from one counter
 * shared by all tables and returns the row's Uri. query filters only on the exact selection
 * "_data=?" and returns every row for any other selection. delete removes rows only when the
 * selection text is exactly "_id=N"; update and getType do nothing.
 */
package com.image.singleselector;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The media store of the tests: rows of the images and video tables in memory, under the
 * "media" authority. It answers queries on "_data=?" and deletes on "_id=N".
 */
public class FakeMediaStore extends ContentProvider {
    private final Map<String, List<ContentValues>> tables = new LinkedHashMap<>();
    /**
     * Shared across tables, so an image inserted after a video gets the next number and no two
     * rows in the store share an _id.
     */
    private long nextId = 1;

    public static FakeMediaStore install() {
        // Returns the instance Robolectric registers, so tests can read its rows directly.
        return Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    private List<ContentValues> table(Uri uri) {
        String key = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        List<ContentValues> rows = tables.get(key);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(key, rows);
        }
        return rows;
    }

    public List<ContentValues> rows(Uri uri) {
        // Returns the live list, not a copy, so later inserts and deletes show up in it.
        return table(uri);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores a copy, so the caller's later changes to values never reach the stored row.
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put("_id", id);
        table(uri).add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With no projection, only _id and _data come back.
        String[] columns = projection == null ? new String[]{"_id", "_data"} : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : table(uri)) {
            // Selections other than "_data=?" are not parsed: every row passes.
            if (selection != null && selection.trim().equals("_data=?") && !selectionArgs[0].equals(row.getAsString("_data"))) {
                continue;
            }
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Columns the row lacks read as null.
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        List<ContentValues> rows = table(uri);
        // Walks backward so removing index i does not shift the rows still to be checked.
        for (int i = rows.size() - 1; i >= 0; i--) {
            // Compares the whole selection text, so "_id = 3" or a "?" argument matches nothing.
            if (selection != null && selection.equals("_id=" + rows.get(i).getAsLong("_id"))) {
                rows.remove(i);
                count++;
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
