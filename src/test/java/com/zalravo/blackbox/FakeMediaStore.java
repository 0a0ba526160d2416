package com.zalravo.blackbox;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * Test stand-in for the system's media provider: keeps MediaStore rows in memory, answers the
 * app's "_data = ?" queries and deletes rows by id. Install with {@link #install()}.
 */
public class FakeMediaStore extends ContentProvider {

    /** Rows by content Uri (collection Uri plus id). */
    public static final Map<Uri, ContentValues> rows = new LinkedHashMap<>();
    private static long nextId = 1;

    public static void install() {
        rows.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds a row for a file, as the system scanner would; returns its Uri. */
    public static Uri add(Uri collection, String path) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, path);
        Uri uri = ContentUris.withAppendedId(collection, nextId++);
        rows.put(uri, v);
        return uri;
    }

    /** The paths of the rows kept under a collection Uri. */
    public static List<String> paths(Uri collection) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<Uri, ContentValues> e : rows.entrySet()) {
            if (inCollection(e.getKey(), collection)) {
                out.add(e.getValue().getAsString(MediaStore.MediaColumns.DATA));
            }
        }
        return out;
    }

    /** "external" holds the rows of every external volume, as on a device. */
    private static boolean inCollection(Uri row, Uri collection) {
        return row.toString().replace("/external_primary/", "/external/")
                .startsWith(collection.toString().replace("/external_primary/", "/external/") + "/");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
        for (Map.Entry<Uri, ContentValues> e : rows.entrySet()) {
            if (inCollection(e.getKey(), uri) && args != null && args[0].equals(e.getValue().getAsString(MediaStore.MediaColumns.DATA))) {
                c.addRow(new Object[]{ContentUris.parseId(e.getKey())});
            }
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, nextId++);
        rows.put(row, new ContentValues(values));
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return rows.remove(uri) != null ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        ContentValues row = rows.get(uri);
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
