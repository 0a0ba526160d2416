package com.zalravo.blackbox.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalravo.blackbox.db.BlackboxDatabase;

/**
 * Holds the one writable handle of blackbox.db that every BlackboxDatabase write goes through.
 * The handle stays open for the life of the process, so writes from several threads share one
 * connection and SQLite serializes their transactions.
 */
public class DatabaseManager {

    private static final Logger log = new Logger(DatabaseManager.class);

    private static DatabaseManager instance;

    private final BlackboxDatabase.DatabaseHelper helper;
    private SQLiteDatabase database;

    private DatabaseManager(Context context) {
        helper = BlackboxDatabase.newHelper(context.getApplicationContext());
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    /**
     * Returns the writable database, opening it again if it was closed. Null if it cannot be
     * opened.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            try {
                database = helper.getWritableDatabase();
            } catch (Exception e) {
                log.errorException("open writable database failed", e);
                database = null;
            }
        }
        return database;
    }
}
