/*
 * Holds SQLite CREATE TABLE statements as string constants, one per table. Each uses IF NOT
 * EXISTS, so running it on a database that already has the table changes nothing, and each keys
 * rows by IDX INTEGER PRIMARY KEY AUTOINCREMENT, which never reuses an id. LONG columns get
 * NUMERIC affinity and TINYINT INTEGER affinity, while TREPORT's untyped PARENT_IDX has none.
 */
package com.zalravo.blackbox.db;

public class Query {

    /**
     * YOUTUBEUPLOADDATE, YOUTUBEUPLOADFAILCOUNT, ORIENTATION and RECORDING_TIME default to 0, so
     * rows inserted without them read back 0 rather than NULL.
     */
    public static final String SQL_CREATE_TMOVIE = "CREATE TABLE IF NOT EXISTS TMOVIE (" +
            "IDX INTEGER PRIMARY KEY AUTOINCREMENT, " +
            " FILENAME TEXT, STARTTIME LONG, ENDTIME LONG," +

            "FILESIZE LONG,TYPE INTEGER,ISSAVE INTEGER DEFAULT 0,SAVETIME LONG,ADDRESS TEXT," +

            "ORIENTATION TINYINT DEFAULT 0,RECORDING_TIME LONG DEFAULT 0," +

            "YOUTUBEVIDEOID TEXT, YOUTUBEUPLOADDATE LONG DEFAULT 0, YOUTUBEUPLOADFAILCOUNT INTEGER DEFAULT 0, " +

            "RESOLUTION TEXT, " +

            "_ID LONG,_PATH TEXT" +

            ",SUBTITLE TEXT,ENCODED_SUBTITLE_PATH TEXT" +

            ");";

    /**
     * Shares FILENAME, FILESIZE, TYPE, ISSAVE, SAVETIME, ADDRESS, _ID and _PATH with TMOVIE, and
     * adds LOCATION_IDX.
     */
    public static final String SQL_CREATE_TPHOTO = "CREATE TABLE IF NOT EXISTS TPHOTO (" +
            "IDX INTEGER PRIMARY KEY AUTOINCREMENT, " +
            " LOCATION_IDX INTEGER, FILENAME TEXT, " +
            "FILESIZE LONG,TYPE INTEGER,ISSAVE INTEGER DEFAULT 0," +
            "SAVETIME LONG,ADDRESS TEXT,_ID LONG,_PATH TEXT" +
            ",STARTTIME LONG" +
            ");";

    // 위치이력
    public static final String SQL_CREATE_TLOCATION = "CREATE TABLE IF NOT EXISTS TLOCATION (IDX INTEGER PRIMARY KEY AUTOINCREMENT, "
            + " STARTTIME INTEGER, LAT REAL, LON REAL, ALT REAL, TIME LONG, SPEED REAL, "
            + "ACCURACY REAL,BEARING REAL," +
            "ADDRESS TEXT" +
            ",PLAYTIME INTEGER" +
            ");";

    // 간이 녹화 결과
    public static final String SQL_CREATE_TREPORT = "CREATE TABLE IF NOT EXISTS TREPORT (IDX INTEGER PRIMARY KEY AUTOINCREMENT, "
            + " STARTTIME LONG, ENDTIME LONG,FILENAME TEXT, "
            + "FILESIZE LONG,ORIENTATION TINYINT DEFAULT 0,RECORDING_TIME LONG DEFAULT 0," +
            "SAVE_TIME LONG DEFAULT 0,RESOLUTION TEXT, PARENT_IDX DEFAULT 0" +
            ",MEMO TEXT" +
            ");";

    // 사고녹화 파일
    public static final String SQL_CREATE_TACCIDENT = "CREATE TABLE IF NOT EXISTS TACCIDENT (IDX INTEGER PRIMARY KEY AUTOINCREMENT, "
            + " STARTTIME INTEGER, THUMBDATA BLOB, REGDT LONG,DELYN INTEGER" +
            ");";

    /**
     * LOCATION_IDX, like the one in TPHOTO, is a plain INTEGER column; no FOREIGN KEY constraint
     * ties it to another table.
     */
    public static final String SQL_CREATE_LIVE = "CREATE TABLE IF NOT EXISTS LIVE (IDX INTEGER PRIMARY KEY AUTOINCREMENT, "
            + " LOCATION_IDX INTEGER, BROADCAST_ID TEXT, STARTTIME LONG,ENDTIME LONG,LIVE_TIME LONG,"
            + "ADDRESS TEXT" +
            ");";


    /**
     * STATUS defaults to 0; TITLE and MEMO have no default and stay NULL when omitted.
     */
    public static final String SQL_CREATE_TMYCAR = "CREATE TABLE IF NOT EXISTS TMYCAR (IDX INTEGER PRIMARY KEY AUTOINCREMENT, "
            + " FILENAME TEXT, TITLE TEXT, REGDT LONG," +
            "LAT REAL, LON REAL, ALT REAL, ADDRESS TEXT,STATUS INTEGER DEFAULT 0" +
            ",MEMO TEXT" +
            ");";

}
