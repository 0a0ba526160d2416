/*
 * Keeps one SQLite file with six tables (TMOVIE, TLOCATION, TREPORT, TMYCAR, TPHOTO, TACCIDENT),
 * builds and extends their schema through the nested open helper, and turns rows into the vo data
 * objects. Reads and writes use separate handles. Each query method calls open() to get a readable
 * database from its own helper and ends with close(cursor), which closes the cursor, that handle
 * and the helper. Each write method runs between startTransaction, commitTransaction and
 * endTransaction on a handle fetched from DatabaseManager. Each method catches its own failures
 * and reports them as 0, -1, false, null or a partial list instead of throwing. The column
 * constants link the schema SQL, the ContentValues writers and the cursor readers, and each
 * reader's column indexes follow its own projection order.
 */
package com.zalravo.blackbox.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalravo.blackbox.util.DatabaseManager;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.DateUtil;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.MovieData;
import com.zalravo.blackbox.vo.MyCarData;
import com.zalravo.blackbox.vo.PhotoData;
import com.zalravo.blackbox.vo.ReportData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every table declares IDX as INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite hands out ever larger
 * IDX values and never reuses one after a delete; the "idx desc" orderings below rely on this to
 * put the newest inserts first.
 */
public class DBHelper {
    /**
     * Several tables share plain column names (IDX, FILENAME, STARTTIME, ADDRESS), so the prefix
     * only says which table a constant is meant for. The string values must match the CREATE TABLE
     * text in onCreate character for character, or inserts and queries fail with unknown-column
     * errors.
     */
    public static final String TMOVIE = "TMOVIE";
    public static final String TMOVIE_IDX = "IDX";
    public static final String TMOVIE_FILENAME = "FILENAME";
    public static final String TMOVIE_STARTTIME = "STARTTIME";
    public static final String TMOVIE_ENDTIME = "ENDTIME";
    public static final String TMOVIE_FILESIZE = "FILESIZE";
    public static final String TMOVIE_TYPE = "TYPE";
    public static final String TMOVIE_ISSAVE = "ISSAVE";
    public static final String TMOVIE_ADDRESS = "ADDRESS";
    public static final String TMOVIE_YOUTUBEVIDEOID = "YOUTUBEVIDEOID";
    public static final String TMOVIE_YOUTUBEUPLOADDATE = "YOUTUBEUPLOADDATE";
    public static final String TMOVIE_YOUTUBEUPLOADFAILCOUNT = "YOUTUBEUPLOADFAILCOUNT";
    public static final String TMOVIE__ID = "_ID";
    public static final String TMOVIE_RESOLUTION = "RESOLUTION";
    public static final String TMOVIE__PATH = "_PATH";
    public static final String TMOVIE_ORIENTATION = "ORIENTATION";
    public static final String TMOVIE_RECORDING_TIME = "RECORDING_TIME";
    public static final String TMOVIE_SUBTITLE = "SUBTITLE";
    public static final String TMOVIE_ENCODED_SUBTITLE_PATH = "ENCODED_SUBTITLE_PATH";


    /**
     * Location rows are looked up by STARTTIME, and in the ranged getGpsData also by PLAYTIME, so
     * these two columns carry the grouping of points.
     */
    public static final String TLOCATION = "TLOCATION";
    public static final String TLOCATION_IDX = "IDX";
    public static final String TLOCATION_STARTTIME = "STARTTIME";
    public static final String TLOCATION_LAT = "LAT";
    public static final String TLOCATION_LON = "LON";
    public static final String TLOCATION_ALT = "ALT";
    public static final String TLOCATION_TIME = "TIME";
    public static final String TLOCATION_SPEED = "SPEED";
    public static final String TLOCATION_ACCURACY = "ACCURACY";
    public static final String TLOCATION_ADDRESS = "ADDRESS";
    public static final String TLOCATION_BEARING = "BEARING";
    public static final String TLOCATION_PLAYTIME = "PLAYTIME";

    /**
     * TREPORT has no IDX constant; getReportList writes the column as the literal IDX.
     */
    public static final String TREPORT = "TREPORT";
    public static final String TREPORT_STARTTIME = "STARTTIME";
    public static final String TREPORT_ENDTIME = "ENDTIME";
    public static final String TREPORT_FILENAME = "FILENAME";
    public static final String TREPORT_FILESIZE = "FILESIZE";
    public static final String TREPORT_ORIENTATION = "ORIENTATION";
    public static final String TREPORT_RECORDING_TIME = "RECORDING_TIME";
    public static final String TREPORT_SAVETIME = "SAVE_TIME";
    public static final String TREPORT_RESOLUTION = "RESOLUTION";
    public static final String TREPORT_PARENT_IDX = "PARENT_IDX";
    public static final String TREPORT_MEMO = "MEMO";

    public static final String TMYCAR = "TMYCAR";
    public static final String TMYCAR_IDX = "IDX";
    public static final String TMYCAR_FILENAME = "FILENAME";
    public static final String TMYCAR_TITLE = "TITLE";
    public static final String TMYCAR_LAT = "LAT";
    public static final String TMYCAR_LON = "LON";
    public static final String TMYCAR_ALT = "ALT";
    public static final String TMYCAR_REGDT = "REGDT";
    public static final String TMYCAR_ADDRESS = "ADDRESS";
    public static final String TMYCAR_STATUS = "STATUS";
    public static final String TMYCAR_MEMO = "MEMO";

    /**
     * Photos are matched to movies by equal STARTTIME values: the PHOTO_COUNT subqueries in the
     * movie readers and the grouping in getPhotoDataAll both use this column.
     */
    public static final String TPHOTO = "TPHOTO";
    public static final String TPHOTO_IDX = "IDX";
    public static final String TPHOTO_FILENAME = "FILENAME";
    public static final String TPHOTO_SAVETIME = "SAVETIME";
    public static final String TPHOTO_LOCATION_IDX = "LOCATION_IDX";
    public static final String TPHOTO_FILESIZE = "FILESIZE";
    public static final String TPHOTO_TYPE = "TYPE";
    public static final String TPHOTO_ISSAVE = "ISSAVE";
    public static final String TPHOTO_ADDRESS = "ADDRESS";
    public static final String TPHOTO__ID = "_ID";
    public static final String TPHOTO__PATH = "_PATH";
    public static final String TPHOTO_STARTTIME = "STARTTIME";

    /**
     * THUMBDATA is declared BLOB, the only binary column in the schema.
     */
    public static final String TACCIDENT = "TACCIDENT";
    public static final String TACCIDENT_IDX = "IDX";
    public static final String TACCIDENT_THUMBDATA = "THUMBDATA";
    public static final String TACCIDENT_REGDT = "REGDT";
    public static final String TACCIDENT_STARTTIME = "STARTTIME";
    public static final String TACCIDENT_DELYN = "DELYN";

    /**
     * SQLiteOpenHelper compares this number with the version stored in the file. A new file runs
     * onCreate, an older one runs onUpgrade, and then the file is stamped with this value. Only
     * raising the number makes existing installs run onUpgrade again.
     */
    private static final int DATABASE_VERSION = 27;

    /**
     * Name of the file SQLiteOpenHelper opens under the app's database directory.
     */
    private static final String DATABASE_NAME = "blackbox.db";

    /**
     * Used only by startTransaction, to fetch the write handle from DatabaseManager.
     */
    private final Context mCtx;

    /**
     * Owned by this instance. close(cursor) closes it after every query and open() asks it again,
     * because SQLiteOpenHelper opens a fresh connection after being closed.
     */
    private DatabaseHelper mDbHelper;
    /**
     * Read handle. open() sets it and close(cursor) sets it back to null, so between queries it is
     * null.
     */
    private SQLiteDatabase mDb;

    private static final Logger logger = new Logger(DBHelper.class);

    /**
     * Returns a standalone helper that is not tied to any DBHelper. The caller owns and closes it.
     * The file is only created or upgraded when a database is first requested from it.
     */
    public static DatabaseHelper newInstance(Context context) {
        return new DatabaseHelper(context);
    }

    /**
     * Runs one statement and logs a SQLException instead of throwing, so one failed ALTER TABLE
     * does not stop the later upgrade steps. SQLite rejects ADD COLUMN for a column that already
     * exists, which is the expected failure in onUpgrade.
     */
    private static void execSql(SQLiteDatabase db, String sql){
        try{
            db.execSQL(sql);
        }catch(SQLException e){
            logger.debugException(sql + " --> exec failed...", e);
        }
    }
    /**
     * SQLiteOpenHelper calls onCreate and onUpgrade inside a transaction. An exception from
     * db.execSQL there rolls the schema change back and leaves the stored version unchanged, so
     * the next open tries again.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * A null cursor factory gives the platform's default cursors.
         */
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            logger.verbose("Creating Database");

            // TMOVIE also has a SAVETIME column that has no constant in this class. LONG is not a
            // SQLite type keyword: SQLite gives it numeric affinity, and TINYINT integer affinity,
            // so whole numbers written to either are stored as integers.
            db.execSQL("CREATE TABLE IF NOT EXISTS TMOVIE (IDX INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + " FILENAME TEXT, STARTTIME LONG, ENDTIME LONG,FILESIZE LONG,TYPE INTEGER,ISSAVE INTEGER DEFAULT 0,SAVETIME LONG,ADDRESS TEXT,ORIENTATION TINYINT DEFAULT 0,RECORDING_TIME LONG DEFAULT 0,YOUTUBEVIDEOID TEXT, YOUTUBEUPLOADDATE LONG DEFAULT 0, YOUTUBEUPLOADFAILCOUNT INTEGER DEFAULT 0, RESOLUTION TEXT, _ID LONG,_PATH TEXT,SUBTITLE TEXT,ENCODED_SUBTITLE_PATH TEXT);");
            // STARTTIME and PLAYTIME are INTEGER here while the movie tables use LONG. Both store
            // whole numbers as integers, so the equality and range filters in getGpsData compare
            // numbers with numbers.
            db.execSQL("CREATE TABLE IF NOT EXISTS TLOCATION (IDX INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + " STARTTIME INTEGER, LAT REAL, LON REAL, ALT REAL, TIME LONG, SPEED REAL, ACCURACY REAL,BEARING REAL,ADDRESS TEXT,PLAYTIME INTEGER);");

            db.execSQL("CREATE TABLE IF NOT EXISTS TACCIDENT (IDX INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + " STARTTIME INTEGER, THUMBDATA BLOB, REGDT LONG,DELYN INTEGER);");

            // STARTTIME, _ID and _PATH are already part of this definition, so on a fresh install
            // these columns exist before any ALTER in onUpgrade tries to add them.
            db.execSQL("CREATE TABLE IF NOT EXISTS TPHOTO (IDX INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + " LOCATION_IDX INTEGER, FILENAME TEXT, FILESIZE LONG,TYPE INTEGER,ISSAVE INTEGER DEFAULT 0,SAVETIME LONG,ADDRESS TEXT,_ID LONG,_PATH TEXT,STARTTIME LONG);");
            
            // STATUS falls back to 0 only when an insert leaves it out; insertMycar always writes
            // it.
            db.execSQL("CREATE TABLE IF NOT EXISTS TMYCAR (IDX INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + " FILENAME TEXT, TITLE TEXT, REGDT LONG,LAT REAL, LON REAL, ALT REAL, ADDRESS TEXT,STATUS INTEGER DEFAULT 0,MEMO TEXT);");

            // PARENT_IDX has a default but no declared type. SQLite accepts this and stores the
            // values as given, with no type conversion.
            db.execSQL("CREATE TABLE IF NOT EXISTS TREPORT (IDX INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + " STARTTIME LONG, ENDTIME LONG,FILENAME TEXT, FILESIZE LONG,ORIENTATION TINYINT DEFAULT 0,RECORDING_TIME LONG DEFAULT 0,SAVE_TIME LONG DEFAULT 0,RESOLUTION TEXT, PARENT_IDX DEFAULT 0,MEMO TEXT);");
        }

        /**
         * Ignores oldVersion and newVersion and replays every schema addition on each upgrade. The
         * CREATE TABLE IF NOT EXISTS statements do nothing when the table is present. Each ALTER
         * goes through execSql, so a column that already exists only logs an error. The same
         * sequence therefore fills in whichever of these tables and columns a file lacks, whatever
         * version it started from.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only TMYCAR, TPHOTO and TREPORT are created here. The TMOVIE ALTERs below need
            // TMOVIE to exist already from an earlier onCreate.
            db.execSQL("CREATE TABLE IF NOT EXISTS TMYCAR (IDX INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + " FILENAME TEXT, TITLE TEXT, REGDT LONG,LAT REAL, LON REAL, ALT REAL, ADDRESS TEXT,STATUS INTEGER DEFAULT 0,MEMO TEXT);");

            db.execSQL("CREATE TABLE IF NOT EXISTS TPHOTO (IDX INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + " LOCATION_IDX INTEGER, FILENAME TEXT, FILESIZE LONG,TYPE INTEGER,ISSAVE INTEGER DEFAULT 0,SAVETIME LONG,ADDRESS TEXT,_ID LONG,_PATH TEXT,STARTTIME LONG);");

            db.execSQL("CREATE TABLE IF NOT EXISTS TREPORT (IDX INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + " STARTTIME LONG, ENDTIME LONG,FILENAME TEXT, FILESIZE LONG,ORIENTATION TINYINT DEFAULT 0,RECORDING_TIME LONG DEFAULT 0,SAVE_TIME LONG DEFAULT 0,RESOLUTION TEXT, PARENT_IDX DEFAULT 0,MEMO TEXT);");

            // Each added column has a DEFAULT, so rows that already exist get a value at once. For
            // example, rows stored before ORIENTATION and RECORDING_TIME were added now read 0 for
            // both.
            execSql(db, "ALTER TABLE TMOVIE ADD COLUMN  ENCODED_SUBTITLE_PATH TEXT DEFAULT NULL");
            execSql(db, "ALTER TABLE TMOVIE ADD COLUMN  SUBTITLE TEXT DEFAULT NULL");
            execSql(db, "ALTER TABLE TMOVIE ADD COLUMN  ORIENTATION TINYINT DEFAULT 0");
            execSql(db, "ALTER TABLE TMOVIE ADD COLUMN  RECORDING_TIME LONG DEFAULT 0");

            // If TPHOTO was just created above, it already has STARTTIME, so this ALTER and the
            // _ID and _PATH ones below fail as duplicates and are only logged.
            execSql(db, "ALTER TABLE TPHOTO ADD COLUMN  STARTTIME LONG DEFAULT 0");

            // YOUTUBEUPLOADDATE defaults to 0, so every existing movie starts in the state that
            // getUploadableMovieList and isUploaded treat as not yet uploaded.
            execSql(db, "ALTER TABLE TMOVIE ADD COLUMN  YOUTUBEVIDEOID TEXT DEFAULT NULL");
            execSql(db, "ALTER TABLE TMOVIE ADD COLUMN  YOUTUBEUPLOADDATE LONG DEFAULT 0");
            execSql(db, "ALTER TABLE TMOVIE ADD COLUMN  YOUTUBEUPLOADFAILCOUNT INTEGER DEFAULT 0");

            execSql(db, "ALTER TABLE TMOVIE ADD COLUMN  RESOLUTION TEXT DEFAULT NULL");
            execSql(db, "ALTER TABLE TMOVIE ADD COLUMN  _ID LONG DEFAULT 0");
            execSql(db, "ALTER TABLE TMOVIE ADD COLUMN  _PATH TEXT DEFAULT NULL");

            execSql(db, "ALTER TABLE TPHOTO ADD COLUMN  _ID LONG DEFAULT 0");
            execSql(db, "ALTER TABLE TPHOTO ADD COLUMN  _PATH TEXT DEFAULT NULL");
        }
    }

    /**
     * Builds the helper but opens nothing. The first open() call is what creates or upgrades the
     * file.
     */
    public DBHelper(Context ctx) {
        mCtx = ctx;
        mDbHelper = new DatabaseHelper(ctx);
    }

    /**
     * getReadableDatabase normally returns a writable connection and falls back to read-only only
     * when the file cannot be opened for writing. Returns this so a call such as open().getDB()
     * can be chained.
     */
    public DBHelper open() throws SQLException {
        if (mDbHelper != null)
            mDb = mDbHelper.getReadableDatabase();
        return this;
    }

    /**
     * Replaced on every startTransaction call. commitTransaction and endTransaction act on the
     * handle stored by the most recent call. close(cursor) does not close it, because that method
     * only touches mDb and mDbHelper.
     */
    private SQLiteDatabase mWriteDb;

    /**
     * Writes use the handle from DatabaseManager, not from mDbHelper,
     * so they are kept apart from the read handle in mDb. Every write method calls this first. It
     * then calls commitTransaction on success and endTransaction in a finally block. If no handle
     * comes back, no transaction starts and the write call throws inside the caller's try.
     */
    public void startTransaction() {
        // The handle is fetched again on every call instead of being cached across writes.
        mWriteDb = DatabaseManager.getInstance(mCtx).getDatabase();
        if (mWriteDb != null)
            mWriteDb.beginTransaction();
    }

    /**
     * Ends the transaction. It commits if commitTransaction ran since the begin and rolls back
     * otherwise. The inTransaction check makes it do nothing when no handle was obtained or the
     * transaction is already finished.
     */
    public void endTransaction() {
        if (mWriteDb != null && mWriteDb.inTransaction())
            mWriteDb.endTransaction();
    }

    /**
     * Only marks the transaction successful; nothing reaches the file until endTransaction. When
     * the write throws, this step is skipped, and endTransaction rolls back.
     */
    public void commitTransaction() {
        if (mWriteDb != null && mWriteDb.inTransaction())
            mWriteDb.setTransactionSuccessful();
    }

    /**
     * Returns the new row's IDX. SQLiteDatabase.insert reports its own SQL errors as -1 without
     * throwing, so a failed insert gives -1 and the empty transaction still commits. Any other
     * exception, such as a null data, gives 0.
     */
    public long insertReport(ReportData data) {
        long result = 0;
        try {
            startTransaction();
            ContentValues values = new ContentValues();
            values.put(TREPORT_FILENAME, data.getFileName());
            values.put(TREPORT_FILESIZE, data.getFileSize());
            values.put(TREPORT_ORIENTATION, data.getOrientation());
            values.put(TREPORT_RECORDING_TIME, data.getRecordingTime());
            values.put(TREPORT_RESOLUTION, data.getVideoSize());
            values.put(TREPORT_MEMO, data.getMemo());
            values.put(TREPORT_SAVETIME, data.getSaveTime());
            values.put(TREPORT_STARTTIME, data.getStartTime());
            values.put(TREPORT_ENDTIME, data.getEndTime());
            // PARENT_IDX is written as data supplies it. getReportList reads it back with getLong.
            values.put(TREPORT_PARENT_IDX, data.getParentIdx());
            // The null nullColumnHack only matters when values is empty, and here it always holds
            // ten keys.
            result = mWriteDb.insert(TREPORT,  null, values);
            // Reached only if insert returned normally. A thrown exception skips it, and the
            // finally block then rolls back.
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still runs after this return, so the transaction is ended on this
            // path too.
            return 0;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * Same pattern as insertReport: the new IDX on success, -1 if insert hits a SQL error, 0 after
     * an exception. IDX is assigned by SQLite; REGDT and the coordinates are stored as given.
     */
    public long insertMycar(MyCarData data) {
        long result = 0;
        try {
            startTransaction();
            ContentValues values = new ContentValues();
            values.put(TMYCAR_FILENAME, data.getFilename());
            values.put(TMYCAR_TITLE, data.getTitle());
            values.put(TMYCAR_REGDT, data.getRegdt());
            values.put(TMYCAR_LAT, data.getLat());
            values.put(TMYCAR_LON, data.getLon());
            values.put(TMYCAR_ALT, data.getAlt());
            values.put(TMYCAR_ADDRESS, data.getAddress());
            values.put(TMYCAR_STATUS, data.getStatus());
            values.put(TMYCAR_MEMO, data.getMemo());
            result = mWriteDb.insert(TMYCAR,  null, values);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * ISSAVE is not written, so a new photo gets the schema default 0 and the photo readers report
     * isSave false until an update stores 1.
     */
    public long insertTphoto(PhotoData data) {
        long result = 0;
        try {
            startTransaction();
            ContentValues values = new ContentValues();
            values.put(TPHOTO_FILENAME, data.getFilename());
            values.put(TPHOTO_SAVETIME, data.getSavetime());
            values.put(TPHOTO_LOCATION_IDX, data.getLocationIdx());
            values.put(TPHOTO_FILESIZE, data.getFilesize());
            values.put(TPHOTO_TYPE, data.getType());
            values.put(TPHOTO_ADDRESS, data.getAddress());
            // STARTTIME groups photos in getPhotoDataAll and getPhotoFolderCount, and links them
            // to the TMOVIE row with the same STARTTIME.
            values.put(TPHOTO_STARTTIME, data.getStartTime());
            values.put(TPHOTO__ID, data.get_id());
            values.put(TPHOTO__PATH, data.get_path());
            result = mWriteDb.insert(TPHOTO,  null, values);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * The YOUTUBE* columns are left out, so a new movie starts with upload date 0 and fail count
     * 0. It becomes a candidate for getUploadableMovieList once its STARTTIME and ENDTIME are more
     * than 60 seconds apart. SAVETIME and ENCODED_SUBTITLE_PATH stay NULL.
     */
    public long insertTmovie(MovieData data){
        long result = 0;
        try {
            startTransaction();
            ContentValues values = new ContentValues();

            values.put(TMOVIE_FILENAME, data.getFilename());
            values.put(TMOVIE_STARTTIME, data.getStarttime());
            values.put(TMOVIE_ENDTIME, data.getEndtime());
            values.put(TMOVIE_FILESIZE, data.getFilesize());
            values.put(TMOVIE_TYPE, data.getType());
            values.put(TMOVIE_ISSAVE, data.getIsSave());
            values.put(TMOVIE_ADDRESS, data.getAddress());
            values.put(TMOVIE_ORIENTATION, data.getOrientation());
            values.put(TMOVIE_RECORDING_TIME, data.getRecordingTime());
            values.put(TMOVIE_RESOLUTION, data.getVideoSize());
            // _ID is the value that getVideoDataById(long) searches on, not IDX.
            values.put(TMOVIE__ID, data.get_id());
            values.put(TMOVIE__PATH, data.get_path());
            values.put(TMOVIE_SUBTITLE, data.getSubTitle());

            result = mWriteDb.insert(TMOVIE,  null, values);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * Stores one location point. STARTTIME groups the points, and PLAYTIME is the value the ranged
     * getGpsData filters on.
     */
    public long insertLocation(GpsData data){
        long result = 0;
        try {
            startTransaction();
            ContentValues values = new ContentValues();
            values.put(TLOCATION_STARTTIME, data.getStarttime());
            values.put(TLOCATION_LAT, data.getLat());
            values.put(TLOCATION_LON, data.getLon());
			values.put(TLOCATION_ALT, data.getAlt());
            values.put(TLOCATION_TIME, data.getTimestamp());
			values.put(TLOCATION_SPEED, data.getSpeed());
            values.put(TLOCATION_ACCURACY, data.getAccuracy());
            values.put(TLOCATION_ADDRESS, data.getAddress());
            values.put(TLOCATION_PLAYTIME, data.getPlaytime());
            values.put(TLOCATION_BEARING, data.getBearing());

            result = mWriteDb.insert(TLOCATION,  null, values);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * Generic delete with a caller-built WHERE clause and bound arguments. Returns the number of
     * rows removed, or 0 after an exception. A null whereClause removes every row.
     */
    public int delete(String tablename, String whereClause, String[] whereArgs) {
        int result = 0;
        try {
            startTransaction();
            // Each ? in whereClause takes the next entry of whereArgs. If the counts differ,
            // delete throws and 0 is returned.
            result = mWriteDb.delete(tablename, whereClause, whereArgs);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * The condition is built by concatenation: strField "IDX" and lVal 42 give IDX=42. strField
     * must be a bare column name; the number needs no quoting.
     */
    public int deleteRow(String tablename, String strField, long lVal) {
        int result = 0;
        try {
            startTransaction();
            String cWhere = strField + "=" + lVal;
            result = mWriteDb.delete(tablename, cWhere, null);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * The value is bound as an argument, so text containing quotes is matched literally instead of
     * ending the SQL string.
     */
    public int deleteRow(String tablename, String strField, String strVal) {
        int result = 0;
        try {
            startTransaction();
            String cWhere = strField + "=?";
            result = mWriteDb.delete(tablename, cWhere, new String[]{strVal});
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * Removes every row of tablename in one transaction. If an exception occurs, the catch returns
     * result, which is still 0 because delete never completed.
     */
    public int deleteAll(String tablename) {
        int result = 0;
        try {
            startTransaction();
            result = mWriteDb.delete(tablename, null, null);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * Resets the upload columns of every TMOVIE row whose YOUTUBEVIDEOID equals videoId and
     * returns how many rows changed. Afterwards isUploaded returns false for those rows,
     * getUploadedYoutubeVideoCount stops counting them, and getUploadableMovieList can select them
     * again.
     */
    public int deleteYoutubeVideo(String videoId){
        int result = 0;
        try {
            ContentValues values = new ContentValues();
            // The cleared id is stored as an empty string, not NULL, so a later lookup by the
            // empty string would match these rows.
            values.put(TMOVIE_YOUTUBEVIDEOID, "");
            values.put(TMOVIE_YOUTUBEUPLOADDATE, 0);
            values.put(TMOVIE_YOUTUBEUPLOADFAILCOUNT, 0);

            // The values are built before the transaction begins, so the transaction covers only
            // the update.
            startTransaction();

            String _where = TMOVIE_YOUTUBEVIDEOID + "=?";
            result = mWriteDb.update(TMOVIE, values, _where, new String[]{videoId});
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * Overwrites SUBTITLE of the row whose IDX equals data.getIdx(). IDX is the primary key, so
     * the result is 1 when that row exists and 0 otherwise.
     */
    public int updateSubTitle(MovieData data){
        int result = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(TMOVIE_SUBTITLE, data.getSubTitle());

            startTransaction();

            // The IDX value is concatenated as a number; idx 15 gives IDX=15.
            String _where = TMOVIE_IDX + "=" + data.getIdx();
            result = mWriteDb.update(TMOVIE, values, _where, null);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * Writes subTitle into ENCODED_SUBTITLE_PATH of row idx. The movie readers return it through
     * setEncoded_subtitle_path. The result is 0 or 1, as with the other IDX updates.
     */
    public int updateEncodedSubTitlePath(long idx, String subTitle){
        int result = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(TMOVIE_ENCODED_SUBTITLE_PATH, subTitle);

            startTransaction();

            String _where = TMOVIE_IDX + "=" + idx;
            result = mWriteDb.update(TMOVIE, values, _where, null);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * Updates only ENDTIME, FILESIZE and TYPE of data's row and ignores its other fields. A new
     * ENDTIME can move the row across the 60-second limit that getUploadableMovieList applies.
     */
    public int updateTmovie(MovieData data){
        int result = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(TMOVIE_ENDTIME, data.getEndtime());
            values.put(TMOVIE_FILESIZE, data.getFilesize());
            values.put(TMOVIE_TYPE, data.getType());

            startTransaction();

            String _where = TMOVIE_IDX + "=" + data.getIdx();
            result = mWriteDb.update(TMOVIE, values, _where, null);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * Writes data.getYoutubeUploadFailCount() unchanged; SQL does no arithmetic here. The caller
     * must have raised the value first: a row read with count 2 becomes 3 only if data already
     * holds 3. Once the stored count reaches the maxFailCount given to getUploadableMovieList, the
     * row drops out of that list.
     */
    public int plusYoutubeFailCount(MovieData data){
        int result = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(TMOVIE_YOUTUBEUPLOADFAILCOUNT, data.getYoutubeUploadFailCount());

            startTransaction();

            String _where = TMOVIE_IDX + "=" + data.getIdx();
            result = mWriteDb.update(TMOVIE, values, _where, null);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * Records an upload result for data's IDX. A nonzero upload date makes isUploaded true, adds
     * the row to getUploadedYoutubeVideoCount and removes it from getUploadableMovieList.
     */
    public int updateYoutubeVideoId(MovieData data){
        int result = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(TMOVIE_YOUTUBEVIDEOID, data.getYoutubeVideoId());
            values.put(TMOVIE_YOUTUBEUPLOADDATE, data.getYoutubeUploadTime());
            values.put(TMOVIE_YOUTUBEUPLOADFAILCOUNT, data.getYoutubeUploadFailCount());

            startTransaction();

            String _where = TMOVIE_IDX + "=" + data.getIdx();
            result = mWriteDb.update(TMOVIE, values, _where, null);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * Updates the rows where strField equals lVal with the caller's values; "IDX" and 7 give the
     * condition IDX=7. Same effect as the ContentValues overload of updateField.
     */
    public int update(String tablename, String strField, long lVal, ContentValues values) {
        int result = 0;
        try {
            startTransaction();
            String cWhere = strField + "=" + lVal;
            result = mWriteDb.update(tablename, values, cWhere, null);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * Stores fieldvalue as text. A column with integer or numeric affinity still stores
     * well-formed text such as "5" as the integer 5, so this overload also works for simple
     * numeric fields.
     */
    public int updateField(String tablename, String strField, long lVal, String fieldname, String fieldvalue) {
        int result = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(fieldname, fieldvalue);
            startTransaction();
            String cWhere = strField + "=" + lVal;
            result = mWriteDb.update(tablename, values, cWhere, null);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            endTransaction();
        }
        return result;
    }

    public int updateField(String tablename, String strField, long lVal, ContentValues values) {
        int result = 0;
        try {
            startTransaction();
            String cWhere = strField + "=" + lVal;
            result = mWriteDb.update(tablename, values, cWhere, null);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            endTransaction();
        }
        return result;
    }

    /**
     * 쿼리의 결과값을 List 형식으로 돌려줍니다. (select * from table)
     * @param cursor
     * @return List
     */
    public List cursor2List(Cursor cursor) {
        // Each row becomes a map from column name to cursor.getString, so numbers arrive as text
        // and SQL NULL as null. A null or empty cursor gives an empty list. The cursor is left
        // open, after its last row, for the caller to close.
        List list = new ArrayList();
        if (cursor != null && cursor.getCount() > 0) {
            // A fresh cursor sits before the first row, so it must move there before the do-while.
            // The count check above ensures this move lands on a row.
            cursor.moveToFirst();
            do {
                Map headers = new HashMap();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    headers.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(headers);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * 쿼리의 결과값中 1 개를 Map 형식으로 돌려줍니다. (select * from table)
     * @param cursor
     * @return map
     */
    public Map cursor2Map(Cursor cursor) {
        // Reads only the first row into the map. Returns null when the cursor has no rows. The
        // cursor stays open for the caller.
        Map headers = null;
        cursor.moveToFirst();
        if (cursor != null && cursor.getCount() > 0) {
            headers = new HashMap();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                headers.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        return headers;
    }

    /**
     * Lists every TMYCAR row, highest IDX first, which is newest insert first. Returns an empty
     * list when the table is empty or the handle is not open, and null when anything throws.
     * Either way, close(cursor) also closes the read handle.
     */
    public List<MyCarData> getMyCarList() {
        List<MyCarData> list = new ArrayList<MyCarData>();
        MyCarData data = null;
        Cursor cursor = null;
        try {
            open();
            if (mDb.isOpen())
                cursor = mDb.query(TMYCAR, new String[] {
                        TMYCAR_IDX, TMYCAR_FILENAME, TMYCAR_TITLE, TMYCAR_REGDT, TMYCAR_LAT, TMYCAR_LON, TMYCAR_ALT, TMYCAR_ADDRESS, TMYCAR_STATUS, TMYCAR_MEMO
                }, null, null, null, null, " idx desc");

            // This count check is what lets the do-while body assume at least one row.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    data = new MyCarData();
                    // Logs IDX and STATUS, which are positions 0 and 8 of the projection above.
                    logger.debug(cursor.getLong(0) + "/" + cursor.getInt(8));
                    data.setIdx((cursor.getLong(0)));

                    // A NULL FILENAME is not passed on, so the object keeps its own default
                    // filename.
                    if (cursor.getString(1) != null)
                        data.setFilename(cursor.getString(1));

                    data.setTitle(cursor.getString(2));

                    // Cursor number getters return 0 for SQL NULL, so a missing REGDT or
                    // coordinate reads as 0.
                    data.setRegdt(cursor.getLong(3));
                    data.setLat(cursor.getDouble(4));
                    data.setLon(cursor.getDouble(5));
                    data.setAlt(cursor.getDouble(6));
                    data.setAddress(cursor.getString(7));
                    data.setStatus(cursor.getInt(8));
                    data.setMemo(cursor.getString(9));

                    list.add(data);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Returning null instead of a partial list lets the caller tell a failed read from an
            // empty table, which gives an empty list.
            return null;
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * Reads every TMOVIE row, highest IDX first, with no WHERE clause. The indexes 0 to 16 below
     * follow the projection order, so a new column must be added in both places at the same
     * position.
     */
    public List<MovieData> getMovieDataAll_Location(){
        List<MovieData> list = new ArrayList<MovieData>();
        MovieData data = null;
        Cursor cursor = null;

        try {
            open();
            if (mDb.isOpen())
                cursor = mDb.query(TMOVIE, new String[] {
										TMOVIE_IDX, TMOVIE_FILENAME,
										TMOVIE_STARTTIME, TMOVIE_ENDTIME,
										TMOVIE_FILESIZE, TMOVIE_TYPE,
										TMOVIE_ADDRESS, TMOVIE_ORIENTATION,
										TMOVIE_RECORDING_TIME, TMOVIE_SUBTITLE,
										TMOVIE_YOUTUBEVIDEOID, TMOVIE_YOUTUBEUPLOADDATE,
										TMOVIE_RESOLUTION,
										TMOVIE__ID, TMOVIE__PATH, TMOVIE_ENCODED_SUBTITLE_PATH, TMOVIE_YOUTUBEUPLOADFAILCOUNT
                }, null, null, null, null,
                        " idx desc");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    data = new MovieData();
                    data.setIdx((cursor.getLong(0)));

                    if (cursor.getString(1) != null)
                        data.setFilename(cursor.getString(1));

                    data.setStarttime((cursor.getLong(2)));
                    data.setEndtime((cursor.getLong(3)));
                    data.setFilesize((cursor.getLong(4)));
                    data.setType((cursor.getInt(5)));
                    data.setAddress(cursor.getString(6));
                    data.setOrientation(cursor.getInt(7));
                    data.setRecordingTime(cursor.getLong(8));
                    data.setSubTitle(cursor.getString(9));
                    data.setYoutubeVideoId(cursor.getString(10));
                    data.setYoutubeUploadTime(cursor.getLong(11));
                    data.setVideoSize(cursor.getString(12));
                    data.set_id(cursor.getLong(13));
                    data.set_path(cursor.getString(14));
                    data.setEncoded_subtitle_path(cursor.getString(15));
                    data.setYoutubeUploadFailCount(cursor.getInt(16));
                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * Returns one PhotoData for each distinct SAVETIME among photos whose LOCATION_IDX is above 0,
     * with pictureCount set to the group size from count(IDX). The other columns of an entry come
     * from one row of its group, and the query does not pick which. For example, three photos with
     * the same SAVETIME become one entry with pictureCount 3. Unlike most readers, an exception
     * here still returns the list built so far.
     */
    public List<PhotoData> getPhotoDataAll_Location(String dateformat) {
        List<PhotoData> list = new ArrayList<PhotoData>();
        PhotoData data = null;
        Cursor cursor = null;
        try {
            open();
            if (mDb.isOpen())
                cursor = mDb.query(TPHOTO, new String[] {
										TPHOTO_IDX, TPHOTO_LOCATION_IDX,
										TPHOTO_FILENAME, TPHOTO_SAVETIME,
										TPHOTO_FILESIZE, TPHOTO_TYPE,
										TPHOTO_ADDRESS, TPHOTO_ISSAVE,
										TPHOTO_STARTTIME, TPHOTO__ID, TPHOTO__PATH, "count(IDX)"

                }, TPHOTO_LOCATION_IDX + ">0", null, TPHOTO_SAVETIME, null,
                        " idx desc");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    data = new PhotoData();
                    data.setIdx((cursor.getLong(0)));
                    data.setLocationIdx((cursor.getLong(1)));
                    data.setFilename(cursor.getString(2));
                    data.setSavetime(cursor.getLong(3));
                    // The title is SAVETIME formatted by DateUtil.mills2StrDate with the caller's
                    // pattern.
                    data.setTitle(DateUtil.mills2StrDate(cursor.getLong(3), dateformat));
                    data.setFilesize((cursor.getLong(4)));
                    data.setType((cursor.getInt(5)));
                    data.setAddress(cursor.getString(6));
                    // ISSAVE counts as true only when it is exactly 1. Any other value, including
                    // a NULL read as 0, gives false.
                    data.setSave((cursor.getInt(7) == 1) ? true : false);
                    data.setStartTime(cursor.getLong(8));
                    data.set_id(cursor.getLong(9));
                    data.set_path(cursor.getString(10));
                    // Index 11 is the count(IDX) column added at the end of the projection.
                    data.setPictureCount(cursor.getInt(11));
                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * Returns up to uploadCount TMOVIE rows with the latest STARTTIME first. The LIMIT rides on
     * the order argument, which SQLiteDatabase.query places last in the statement, so "starttime
     * desc LIMIT 5" works. In SQLite an uploadCount of 0 gives an empty list and a negative one
     * removes the limit.
     */
    public List<MovieData> getLatedVideoData(String dateformat, int uploadCount){
        List<MovieData> list = new ArrayList<MovieData>();
        MovieData data = null;
        Cursor cursor = null;

        try {
            open();
            if (mDb.isOpen())
                cursor = mDb.query(TMOVIE, new String[] {
										TMOVIE_IDX, TMOVIE_FILENAME,
										TMOVIE_STARTTIME, TMOVIE_ENDTIME,
										TMOVIE_FILESIZE, TMOVIE_TYPE,
										TMOVIE_ADDRESS, TMOVIE_ORIENTATION,
										TMOVIE_RECORDING_TIME, TMOVIE_SUBTITLE,
										TMOVIE_YOUTUBEVIDEOID, TMOVIE_YOUTUBEUPLOADDATE,
										TMOVIE_RESOLUTION,
										TMOVIE__ID, TMOVIE__PATH, TMOVIE_ENCODED_SUBTITLE_PATH, TMOVIE_YOUTUBEUPLOADFAILCOUNT
                }, null, null, null, null,
                        " starttime desc LIMIT " + uploadCount);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    data = new MovieData();
                    data.setIdx((cursor.getLong(0)));

                    if (cursor.getString(1) != null)
                        data.setFilename(cursor.getString(1));

                    data.setStarttime((cursor.getLong(2)));
                    data.setEndtime((cursor.getLong(3)));
                    data.setFilesize((cursor.getLong(4)));
                    data.setType((cursor.getInt(5)));
                    data.setAddress(cursor.getString(6));
                    data.setOrientation(cursor.getInt(7));
                    data.setRecordingTime(cursor.getLong(8));
                    data.setSubTitle(cursor.getString(9));
                    data.setYoutubeVideoId(cursor.getString(10));
                    data.setYoutubeUploadTime(cursor.getLong(11));
                    data.setVideoSize(cursor.getString(12));
                    data.set_id(cursor.getLong(13));
                    data.set_path(cursor.getString(14));
                    data.setEncoded_subtitle_path(cursor.getString(15));
                    data.setYoutubeUploadFailCount(cursor.getInt(16));
                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * Looks the movie up by the _ID column, not IDX. The id is bound as text, but _ID has numeric
     * affinity, so SQLite converts it and compares numbers: 42 matches a stored 42. Returns the
     * first match, or null when there is none or on error.
     */
    public MovieData getVideoDataById(long id){
        MovieData data = null;
        Cursor cursor = null;
        try {
            open();
            if (mDb.isOpen())
                cursor = mDb.query(TMOVIE, new String[] {
										TMOVIE_IDX, TMOVIE_FILENAME,
										TMOVIE_STARTTIME, TMOVIE_ENDTIME,
										TMOVIE_FILESIZE, TMOVIE_TYPE,
										TMOVIE_ADDRESS, TMOVIE_ORIENTATION,
										TMOVIE_RECORDING_TIME, TMOVIE_SUBTITLE,
										TMOVIE_YOUTUBEVIDEOID, TMOVIE_YOUTUBEUPLOADDATE,
										TMOVIE_RESOLUTION,
										TMOVIE__ID, TMOVIE__PATH, TMOVIE_ENCODED_SUBTITLE_PATH, TMOVIE_YOUTUBEUPLOADFAILCOUNT
                }, TMOVIE__ID + "=?", new String[]{String.valueOf(id)}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                // Only the first matching row is read, even if several rows share this _ID.
                if (cursor.moveToFirst()) {
                    data = new MovieData();
                    data.setIdx((cursor.getLong(0)));

                    if (cursor.getString(1) != null)
                        data.setFilename(cursor.getString(1));

                    data.setStarttime(cursor.getLong(2));
                    data.setEndtime(cursor.getLong(3));
                    data.setFilesize((cursor.getLong(4)));
                    data.setType(cursor.getInt(5));
                    data.setAddress(cursor.getString(6));
                    data.setOrientation(cursor.getInt(7));
                    data.setRecordingTime(cursor.getLong(8));
                    data.setSubTitle(cursor.getString(9));
                    data.setYoutubeVideoId(cursor.getString(10));
                    data.setYoutubeUploadTime(cursor.getLong(11));
                    data.setVideoSize(cursor.getString(12));
                    data.set_id(cursor.getLong(13));
                    data.set_path(cursor.getString(14));
                    data.setEncoded_subtitle_path(cursor.getString(15));
                    data.setYoutubeUploadFailCount(cursor.getInt(16));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }
        return data;
    }

    /**
     * count(IDX) counts every row, because IDX is a non-null primary key. An empty table and an
     * exception both give 0, so callers cannot tell them apart.
     */
    public int getVideoCountAll() {
        int count = 0;
        Cursor cursor = null;
        try {
            open();
            if (mDb.isOpen())
                cursor = mDb.query(TMOVIE, new String[] {
                        "count(" + TMOVIE_IDX + ")"
                }, null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            close(cursor);
        }

        return count;
    }

    /**
     * Same counting rule as getVideoCountAll, applied to TPHOTO.
     */
    public int getPhotoCountAll(){
        int count = 0;
        Cursor cursor = null;
        try {
            open();
            if (mDb.isOpen())
                cursor = mDb.query(TPHOTO, new String[] {
                        "count(" + TPHOTO_IDX + ")"
                }, null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            close(cursor);
        }

        return count;
    }

    /**
     * Counts movies whose YOUTUBEUPLOADDATE is above 0: those given a positive date by
     * updateYoutubeVideoId and not reset by deleteYoutubeVideo.
     */
    public int getUploadedYoutubeVideoCount(){
        int count = 0;
        Cursor cursor = null;
        try {
            open();
            if (mDb.isOpen())
                cursor = mDb.query(TMOVIE, new String[] {
                        "count(" + TMOVIE_IDX + ")"
                }, TMOVIE_YOUTUBEUPLOADDATE + " > 0", null,
                        null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            close(cursor);
        }

        return count;
    }

    /**
     * Returns the photo with the largest SAVETIME, with "LIMIT 1" carried in the order argument.
     * Returns null for an empty table, and also after an exception, because data stays null on
     * that path.
     */
    public PhotoData getLatedPhotoData(String dateformat) {
        PhotoData data = null;
        Cursor cursor = null;
        try {
            open();
            if (mDb.isOpen())
                cursor = mDb.query(TPHOTO, new String[] {
										TPHOTO_IDX, TPHOTO_LOCATION_IDX,
										TPHOTO_FILENAME, TPHOTO_SAVETIME,
										TPHOTO_FILESIZE, TPHOTO_TYPE,
										TPHOTO_ADDRESS, TPHOTO_ISSAVE,
										TPHOTO_STARTTIME, TPHOTO__ID, TPHOTO__PATH

                }, null, null, null, null,
                        "SAVETIME desc LIMIT 1");

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    data = new PhotoData();
                    data.setIdx((cursor.getLong(0)));
                    data.setLocationIdx((cursor.getLong(1)));
                    data.setFilename(cursor.getString(2));
                    data.setSavetime(cursor.getLong(3));
                    data.setTitle(DateUtil.mills2StrDate(cursor.getLong(3), dateformat));
                    data.setFilesize((cursor.getLong(4)));
                    data.setType((cursor.getInt(5)));
                    data.setAddress(cursor.getString(6));
                    data.setSave((cursor.getInt(7) == 1) ? true : false);
                    data.setStartTime(cursor.getLong(8));
                    data.set_id(cursor.getLong(9));
                    data.set_path(cursor.getString(10));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return data;
    }

    /**
     * One entry per distinct STARTTIME holding only pictureCount and startTime; the other
     * PhotoData fields keep their defaults. Sorting by type first uses the TYPE of one row from
     * each group. After an exception it returns the entries collected so far.
     */
    public List<PhotoData> getPhotoFolderCount() {
        List<PhotoData> list = new ArrayList<PhotoData>();
        Cursor cursor = null;
        PhotoData data = null;

        try {
            open();
            // count(IDX) is column 0 and STARTTIME column 1 of this projection.
            if (mDb.isOpen())
                cursor = mDb.query(TPHOTO, new String[] {
										"count(" + TPHOTO_IDX + ")",
										TPHOTO_STARTTIME
                }, null, null, TPHOTO_STARTTIME, null,
                        " type asc, starttime desc");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    data = new PhotoData();

                    data.setPictureCount(cursor.getInt(0));
                    data.setStartTime(cursor.getLong(1));

                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * 사진 데이터를 STARTTIME 별로 묶어 불러옵니다.
     * type asc, savetime desc 순으로 정렬합니다.
     */
    public ArrayList<PhotoData> getPhotoDataAll(String dateformat){
        // pictureCount holds the size of each STARTTIME group, and the other fields come from one
        // row of that group that the query does not choose. Five photos with STARTTIME 1000 become
        // one entry with pictureCount 5. After an exception the partial list is returned.
        ArrayList<PhotoData> list = new ArrayList<PhotoData>();
        Cursor cursor = null;
        PhotoData data = null;
        try {
            open();
            if (mDb.isOpen())
                cursor = mDb.query(TPHOTO, new String[] {
                                TPHOTO_IDX, TPHOTO_LOCATION_IDX,
                                TPHOTO_FILENAME, TPHOTO_SAVETIME,
                                TPHOTO_FILESIZE, TPHOTO_TYPE,
                                TPHOTO_ADDRESS, TPHOTO_ISSAVE,
                                TPHOTO_STARTTIME, TPHOTO__ID, TPHOTO__PATH, "count("+TPHOTO_IDX+")"

                        }, null, null, TPHOTO_STARTTIME, null,
                        " type asc, savetime desc");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    data = new PhotoData();
                    data.setIdx((cursor.getLong(0)));
                    data.setLocationIdx((cursor.getLong(1)));
                    data.setFilename(cursor.getString(2));
                    data.setSavetime(cursor.getLong(3));
                    data.setTitle(DateUtil.mills2StrDate(cursor.getLong(3), dateformat));
                    data.setFilesize((cursor.getLong(4)));
                    data.setType((cursor.getInt(5)));
                    data.setAddress(cursor.getString(6));
                    data.setSave((cursor.getInt(7) == 1) ? true : false);
                    data.setStartTime(cursor.getLong(8));
                    data.set_id(cursor.getLong(9));
                    data.set_path(cursor.getString(10));
                    data.setPictureCount(cursor.getInt(11));
                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * Same columns as getPhotoDataAll but without grouping, so each TPHOTO row gives its own entry
     * and pictureCount is left unset.
     */
    public ArrayList<PhotoData> getPhotoDataFileAll(String dateformat){
        ArrayList<PhotoData> list = new ArrayList<PhotoData>();
        Cursor cursor = null;
        PhotoData data = null;
        try {
            open();
            if (mDb.isOpen())
                cursor = mDb.query(TPHOTO, new String[] {
                                TPHOTO_IDX, TPHOTO_LOCATION_IDX,
                                TPHOTO_FILENAME, TPHOTO_SAVETIME,
                                TPHOTO_FILESIZE, TPHOTO_TYPE,
                                TPHOTO_ADDRESS, TPHOTO_ISSAVE,
                                TPHOTO_STARTTIME, TPHOTO__ID, TPHOTO__PATH

                        }, null, null, null, null,
                        " type asc, savetime desc");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    data = new PhotoData();
                    data.setIdx((cursor.getLong(0)));
                    data.setLocationIdx((cursor.getLong(1)));
                    data.setFilename(cursor.getString(2));
                    data.setSavetime(cursor.getLong(3));
                    data.setTitle(DateUtil.mills2StrDate(cursor.getLong(3), dateformat));
                    data.setFilesize((cursor.getLong(4)));
                    data.setType((cursor.getInt(5)));
                    data.setAddress(cursor.getString(6));
                    data.setSave((cursor.getInt(7) == 1) ? true : false);
                    data.setStartTime(cursor.getLong(8));
                    data.set_id(cursor.getLong(9));
                    data.set_path(cursor.getString(10));
                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * Returns every photo whose STARTTIME equals startTime, sorted by order, which is used as the
     * ORDER BY text as given (e.g. "savetime desc"). A null order leaves the row order to SQLite.
     * startTime is bound as text and compared as a number through the column's affinity.
     */
    public ArrayList<PhotoData> getPhotoDataByStartTime(long startTime, String dateformat, String order){
        ArrayList<PhotoData> list = new ArrayList<PhotoData>();
        Cursor cursor = null;
        PhotoData data = null;
        try {
            open();
            if (mDb.isOpen())
                cursor = mDb.query(TPHOTO, new String[] {
                                TPHOTO_IDX, TPHOTO_LOCATION_IDX,
                                TPHOTO_FILENAME, TPHOTO_SAVETIME,
                                TPHOTO_FILESIZE, TPHOTO_TYPE,
                                TPHOTO_ADDRESS, TPHOTO_ISSAVE,
                                TPHOTO_STARTTIME, TPHOTO__ID, TPHOTO__PATH

                        }, TPHOTO_STARTTIME + "=?", new String[]{String.valueOf(startTime)}, null, null,
                        order);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    data = new PhotoData();
                    data.setIdx((cursor.getLong(0)));
                    data.setLocationIdx((cursor.getLong(1)));
                    data.setFilename(cursor.getString(2));
                    data.setSavetime(cursor.getLong(3));
                    data.setTitle(DateUtil.mills2StrDate(cursor.getLong(3), dateformat));
                    data.setFilesize((cursor.getLong(4)));
                    data.setType((cursor.getInt(5)));
                    data.setAddress(cursor.getString(6));
                    data.setSave((cursor.getInt(7) == 1) ? true : false);
                    data.setStartTime(cursor.getLong(8));
                    data.set_id(cursor.getLong(9));
                    data.set_path(cursor.getString(10));
                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * Looks the photo up by _ID and returns the first match, or null. Unlike the list readers it
     * does not set the title, so a caller that needs one must format SAVETIME itself.
     */
    public PhotoData getPhotoDataById(long id){
        PhotoData data = null;
        Cursor cursor = null;
        try {
            open();
            if (mDb.isOpen())
                cursor = mDb.query(TPHOTO, new String[] {
										TPHOTO_IDX, TPHOTO_LOCATION_IDX,
										TPHOTO_FILENAME, TPHOTO_SAVETIME,
										TPHOTO_FILESIZE, TPHOTO_TYPE,
										TPHOTO_ADDRESS, TPHOTO_ISSAVE,
										TPHOTO_STARTTIME, TPHOTO__ID, TPHOTO__PATH

                }, TPHOTO__ID + "=?", new String[]{String.valueOf(id)}, null, null,
                        null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    data = new PhotoData();
                    data.setIdx((cursor.getLong(0)));
                    data.setLocationIdx((cursor.getLong(1)));
                    data.setFilename(cursor.getString(2));
                    data.setSavetime(cursor.getLong(3));
                    data.setFilesize((cursor.getLong(4)));
                    data.setType((cursor.getInt(5)));
                    data.setAddress(cursor.getString(6));
                    data.setSave((cursor.getInt(7) == 1) ? true : false);
                    data.setStartTime(cursor.getLong(8));
                    data.set_id(cursor.getLong(9));
                    data.set_path(cursor.getString(10));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }
        return data;
    }


    /**
     * Finds the movie whose YOUTUBEVIDEOID equals videoId and adds PHOTO_COUNT, the number of
     * TPHOTO rows with the same STARTTIME. This column list puts ISSAVE at 15, so the indexes
     * below differ from the projection-based readers.
     */
    public MovieData getVideoDataById(String videoId){
        MovieData data = null;
        Cursor cursor = null;
        try {
            open();
            if (mDb.isOpen()) {
                // The correlated subquery counts photos for this movie's STARTTIME. When no photo
                // matches, the grouped subquery yields no row, PHOTO_COUNT is NULL, and getInt(18)
                // reads it as 0.
                String sql = "SELECT "
                        + "A." + TMOVIE_IDX + ", "
                        + "A." + TMOVIE_FILENAME + ", "
                        + "A." + TMOVIE_STARTTIME + ", "
                        + "A." + TMOVIE_ENDTIME + ", "
                        + "A." + TMOVIE_FILESIZE + ", "
                        + "A." + TMOVIE_TYPE + ", "
                        + "A." + TMOVIE_ADDRESS + ", "
                        + "A." + TMOVIE_ORIENTATION + ", "
                        + "A." + TMOVIE_RECORDING_TIME + ", "
                        + "A." + TMOVIE_SUBTITLE + ", "
                        + "A." + TMOVIE_YOUTUBEVIDEOID + ", "
                        + "A." + TMOVIE_YOUTUBEUPLOADDATE + ", "
                        + "A." + TMOVIE_RESOLUTION + ", "
                        + "A." + TMOVIE__ID + ", "
                        + "A." + TMOVIE__PATH + ", "
                        + "A." + TMOVIE_ISSAVE + ", "
                        + "A." + TMOVIE_ENCODED_SUBTITLE_PATH + ", "
                        + "A." + TMOVIE_YOUTUBEUPLOADFAILCOUNT + ", "
                        + "(SELECT COUNT(B." + TPHOTO_STARTTIME + ") " +
                        "FROM " + TPHOTO + " B " +
                        "WHERE A." + TMOVIE_STARTTIME + " = B." + TPHOTO_STARTTIME + " " +
                        "GROUP BY B." + TPHOTO_STARTTIME + ") AS PHOTO_COUNT "
                        + "FROM " + TMOVIE + " A WHERE A." + TMOVIE_YOUTUBEVIDEOID + "=?";

                cursor =mDb.rawQuery(sql, new String[]{String.valueOf(videoId)});
            }
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    data = new MovieData();
                    data.setIdx((cursor.getLong(0)));
                    if (cursor.getString(1) != null)
                        data.setFilename(cursor.getString(1));

                    data.setStarttime((cursor.getLong(2)));
                    data.setEndtime((cursor.getLong(3)));
                    data.setFilesize((cursor.getLong(4)));
                    data.setType((cursor.getInt(5)));
                    data.setAddress(cursor.getString(6));
                    data.setOrientation(cursor.getInt(7));
                    data.setRecordingTime(cursor.getLong(8));
                    data.setSubTitle(cursor.getString(9));
                    data.setYoutubeVideoId(cursor.getString(10));
                    data.setYoutubeUploadTime(cursor.getLong(11));
                    data.setVideoSize(cursor.getString(12));
                    data.set_id(cursor.getInt(13));
                    data.set_path(cursor.getString(14));
                    data.setIsSave(cursor.getInt(15));
                    data.setEncoded_subtitle_path(cursor.getString(16));
                    data.setYoutubeUploadFailCount(cursor.getInt(17));
                    // Index 18 is PHOTO_COUNT, the subquery result.
                    data.setPictureCount(cursor.getInt(18));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }
        return data;
    }

    /**
     * strSql is the raw WHERE clause (null means all rows), and order is appended after " idx ",
     * so "desc" gives newest first and "asc" oldest first. Both strings are inserted into the SQL
     * unchanged and must be valid fragments, or the query throws and null is returned.
     */
    public List<MovieData> getMovieDataAll(String order, String strSql) {
        List<MovieData> list = new ArrayList<MovieData>();
        MovieData data = null;
        Cursor cursor = null;
        try{
            open();
            if (mDb.isOpen())
                cursor = mDb.query(TMOVIE, new String[] {
										TMOVIE_IDX, TMOVIE_FILENAME,
										TMOVIE_STARTTIME, TMOVIE_ENDTIME,
										TMOVIE_FILESIZE, TMOVIE_TYPE,
										TMOVIE_ADDRESS, TMOVIE_ORIENTATION,
										TMOVIE_RECORDING_TIME, TMOVIE_SUBTITLE,
										TMOVIE_YOUTUBEVIDEOID, TMOVIE_YOUTUBEUPLOADDATE,
										TMOVIE_RESOLUTION,
										TMOVIE__ID, TMOVIE__PATH, TMOVIE_ENCODED_SUBTITLE_PATH, TMOVIE_YOUTUBEUPLOADFAILCOUNT
                }, strSql, null, null, null, " idx " + order);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    data = new MovieData();
                    data.setIdx((cursor.getLong(0)));

                    if (cursor.getString(1) != null)
                        data.setFilename(cursor.getString(1));

                    data.setStarttime((cursor.getLong(2)));
                    data.setEndtime((cursor.getLong(3)));
                    data.setFilesize((cursor.getLong(4)));
                    data.setType((cursor.getInt(5)));
                    data.setAddress(cursor.getString(6));
                    data.setOrientation(cursor.getInt(7));
                    data.setRecordingTime(cursor.getLong(8));
                    data.setSubTitle(cursor.getString(9));
                    data.setYoutubeVideoId(cursor.getString(10));
                    data.setYoutubeUploadTime(cursor.getLong(11));
                    data.setVideoSize(cursor.getString(12));
                    data.set_id(cursor.getLong(13));
                    data.set_path(cursor.getString(14));
                    data.setEncoded_subtitle_path(cursor.getString(15));
                    data.setYoutubeUploadFailCount(cursor.getInt(16));
                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * No filter, newest IDX first.
     */
    public List<MovieData> getMovieDataAll(){
        return getMovieDataAll("desc");
    }

    /**
     * Passes a null WHERE clause, so every row is returned in the given IDX order.
     */
    public List<MovieData> getMovieDataAll(String order){
        return getMovieDataAll(order, null);
    }

    /**
     * Returns rows with ISSAVE 0 and TYPE below 9: TYPE 3 qualifies, TYPE 9 does not, and a saved
     * row is excluded. There is no ORDER BY, so the row order is whatever SQLite produces.
     */
    public List<MovieData> getMovieDataAll_ASC(){
        List<MovieData> list = new ArrayList<MovieData>();
        MovieData data = null;
        Cursor cursor = null;
        try{
            open();
            if (mDb.isOpen())
                cursor = mDb.query(TMOVIE, new String[] {
										TMOVIE_IDX, TMOVIE_FILENAME,
										TMOVIE_STARTTIME, TMOVIE_ENDTIME,
										TMOVIE_FILESIZE, TMOVIE_TYPE,
										TMOVIE_ADDRESS, TMOVIE_ORIENTATION,
										TMOVIE_RECORDING_TIME, TMOVIE_SUBTITLE,
										TMOVIE_YOUTUBEVIDEOID, TMOVIE_YOUTUBEUPLOADDATE,
										TMOVIE_RESOLUTION,
										TMOVIE__ID, TMOVIE__PATH, TMOVIE_ENCODED_SUBTITLE_PATH, TMOVIE_YOUTUBEUPLOADFAILCOUNT
                }, TMOVIE_ISSAVE+"=0 and "+TMOVIE_TYPE+" < 9", null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    data = new MovieData();
                    data.setIdx((cursor.getLong(0)));

                    if (cursor.getString(1) != null)
                        data.setFilename(cursor.getString(1));

                    data.setStarttime((cursor.getLong(2)));
                    data.setEndtime((cursor.getLong(3)));
                    data.setFilesize((cursor.getLong(4)));
                    data.setType((cursor.getInt(5)));
                    data.setAddress(cursor.getString(6));
                    data.setOrientation(cursor.getInt(7));
                    data.setRecordingTime(cursor.getLong(8));
                    data.setSubTitle(cursor.getString(9));
                    data.setYoutubeVideoId(cursor.getString(10));
                    data.setYoutubeUploadTime(cursor.getLong(11));
                    data.setVideoSize(cursor.getString(12));
                    data.set_id(cursor.getLong(13));
                    data.set_path(cursor.getString(14));
                    data.setEncoded_subtitle_path(cursor.getString(15));
                    data.setYoutubeUploadFailCount(cursor.getInt(16));
                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * Paged list, newest IDX first, with PHOTO_COUNT for each movie. OFFSET is (currentPage - 1) *
     * limit: page 1 starts at row 0, and page 3 with limit 20 starts at row 40. SQLite treats a
     * negative offset, such as page 0 produces, as 0.
     */
    public List<MovieData> getMovieDataAll(String dataformat, int limit, int currentPage) {
        List<MovieData> list = new ArrayList<MovieData>();
        MovieData data = null;
        Cursor cursor = null;
        try{
            open();
            if (mDb.isOpen()) {
                // Same columns and PHOTO_COUNT subquery as getVideoDataById(String), with paging
                // in place of the video-id filter.
                String sql = "SELECT "
                        + "A." + TMOVIE_IDX + ", "
                        + "A." + TMOVIE_FILENAME + ", "
                        + "A." + TMOVIE_STARTTIME + ", "
                        + "A." + TMOVIE_ENDTIME + ", "
                        + "A." + TMOVIE_FILESIZE + ", "
                        + "A." + TMOVIE_TYPE + ", "
                        + "A." + TMOVIE_ADDRESS + ", "
                        + "A." + TMOVIE_ORIENTATION + ", "
                        + "A." + TMOVIE_RECORDING_TIME + ", "
                        + "A." + TMOVIE_SUBTITLE + ", "
                        + "A." + TMOVIE_YOUTUBEVIDEOID + ", "
                        + "A." + TMOVIE_YOUTUBEUPLOADDATE + ", "
                        + "A." + TMOVIE_RESOLUTION + ", "
                        + "A." + TMOVIE__ID + ", "
                        + "A." + TMOVIE__PATH + ", "
                        + "A." + TMOVIE_ISSAVE + ", "
                        + "A." + TMOVIE_ENCODED_SUBTITLE_PATH + ", "
                        + "A." + TMOVIE_YOUTUBEUPLOADFAILCOUNT + ", "
                        + "(SELECT COUNT(B." + TPHOTO_STARTTIME + ") " +
                                "FROM " + TPHOTO + " B " +
                                "WHERE A." + TMOVIE_STARTTIME + " = B." + TPHOTO_STARTTIME + " " +
                                "GROUP BY B." + TPHOTO_STARTTIME + ") AS PHOTO_COUNT "
                        + "FROM " + TMOVIE + " A ORDER BY A." +  TMOVIE_IDX + " DESC LIMIT " + limit + " OFFSET " + (currentPage - 1) * limit;

                cursor = mDb.rawQuery(sql, null);
            }

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    data = new MovieData();
                    data.setIdx((cursor.getLong(0)));
                    if (cursor.getString(1) != null)
                        data.setFilename(cursor.getString(1));

                    data.setStarttime((cursor.getLong(2)));
                    data.setEndtime((cursor.getLong(3)));
                    data.setFilesize((cursor.getLong(4)));
                    data.setType((cursor.getInt(5)));
                    data.setAddress(cursor.getString(6));
                    data.setOrientation(cursor.getInt(7));
                    data.setRecordingTime(cursor.getLong(8));
                    data.setSubTitle(cursor.getString(9));
                    data.setYoutubeVideoId(cursor.getString(10));
                    data.setYoutubeUploadTime(cursor.getLong(11));
                    data.setVideoSize(cursor.getString(12));
                    data.set_id(cursor.getInt(13));
                    data.set_path(cursor.getString(14));
                    data.setIsSave(cursor.getInt(15));
                    data.setEncoded_subtitle_path(cursor.getString(16));
                    data.setYoutubeUploadFailCount(cursor.getInt(17));
                    data.setPictureCount(cursor.getInt(18));

                    // The title is the formatted STARTTIME and is set only when FILENAME is not
                    // NULL; otherwise the title keeps its default.
                    if (cursor.getString(1) != null)
                        data.setTitle(DateUtil.mills2StrDate(cursor.getLong(2), dataformat));

                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * Same as the paged getMovieDataAll but limited to rows whose TYPE equals type, which is bound
     * as a parameter. The paging arithmetic is the same.
     */
    public List<MovieData> getMovieDataByType(int type, String dataformat, int limit, int currentPage) {
        List<MovieData> list = new ArrayList<MovieData>();
        MovieData data = null;
        Cursor cursor = null;
        try{
            open();
            if (mDb.isOpen()) {
                String sql = "SELECT "
                        + "A." + TMOVIE_IDX + ", "
                        + "A." + TMOVIE_FILENAME + ", "
                        + "A." + TMOVIE_STARTTIME + ", "
                        + "A." + TMOVIE_ENDTIME + ", "
                        + "A." + TMOVIE_FILESIZE + ", "
                        + "A." + TMOVIE_TYPE + ", "
                        + "A." + TMOVIE_ADDRESS + ", "
                        + "A." + TMOVIE_ORIENTATION + ", "
                        + "A." + TMOVIE_RECORDING_TIME + ", "
                        + "A." + TMOVIE_SUBTITLE + ", "
                        + "A." + TMOVIE_YOUTUBEVIDEOID + ", "
                        + "A." + TMOVIE_YOUTUBEUPLOADDATE + ", "
                        + "A." + TMOVIE_RESOLUTION + ", "
                        + "A." + TMOVIE__ID + ", "
                        + "A." + TMOVIE__PATH + ", "
                        + "A." + TMOVIE_ISSAVE + ", "
                        + "A." + TMOVIE_ENCODED_SUBTITLE_PATH + ", "
                        + "A." + TMOVIE_YOUTUBEUPLOADFAILCOUNT + ", "
                        + "(SELECT COUNT(B." + TPHOTO_STARTTIME + ") " +
                        "FROM " + TPHOTO + " B " +
                        "WHERE A." + TMOVIE_STARTTIME + " = B." + TPHOTO_STARTTIME + " " +
                        "GROUP BY B." + TPHOTO_STARTTIME + ") AS PHOTO_COUNT "
                        + "FROM " + TMOVIE + " A WHERE A." + TMOVIE_TYPE + "=? ORDER BY A." +  TMOVIE_IDX + " DESC LIMIT " + limit + " OFFSET " + (currentPage - 1) * limit;

                cursor = mDb.rawQuery(sql, new String[]{String.valueOf(type)});
            }

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    data = new MovieData();
                    data.setIdx((cursor.getLong(0)));
                    if (cursor.getString(1) != null)
                        data.setFilename(cursor.getString(1));

                    data.setStarttime((cursor.getLong(2)));
                    data.setEndtime((cursor.getLong(3)));
                    data.setFilesize((cursor.getLong(4)));
                    data.setType((cursor.getInt(5)));
                    data.setAddress(cursor.getString(6));
                    data.setOrientation(cursor.getInt(7));
                    data.setRecordingTime(cursor.getLong(8));
                    data.setSubTitle(cursor.getString(9));
                    data.setYoutubeVideoId(cursor.getString(10));
                    data.setYoutubeUploadTime(cursor.getLong(11));
                    data.setVideoSize(cursor.getString(12));
                    data.set_id(cursor.getInt(13));
                    data.set_path(cursor.getString(14));
                    data.setIsSave(cursor.getInt(15));
                    data.setEncoded_subtitle_path(cursor.getString(16));
                    data.setYoutubeUploadFailCount(cursor.getInt(17));
                    data.setPictureCount(cursor.getInt(18));

                    if (cursor.getString(1) != null)
                        data.setTitle(DateUtil.mills2StrDate(cursor.getLong(2), dataformat));

                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * Selects movies still waiting for upload: fail count below maxFailCount, YOUTUBEUPLOADDATE 0,
     * and STARTTIME and ENDTIME more than 60 apart after each is integer-divided by 1000. Start
     * 1000500 and end 1061400 give 1000 and 1061, a gap of 61, so the row qualifies; end 1060999
     * gives a gap of 60, so it does not. A NULL ENDTIME makes the test NULL and excludes the row.
     * Newest IDX first, at most limit rows.
     */
    public List<MovieData> getUploadableMovieList(String dataformat, int maxFailCount, int limit) {
        List<MovieData> list = new ArrayList<MovieData>();
        MovieData data = null;
        Cursor cursor = null;
        try{
            open();

            if (mDb.isOpen()) {
                // This column list has no ISSAVE or ENCODED_SUBTITLE_PATH, so
                // YOUTUBEUPLOADFAILCOUNT sits at index 15.
                String sql = "SELECT "
                        + TMOVIE_IDX + ", "
                        + TMOVIE_FILENAME + ", "
                        + TMOVIE_STARTTIME + ", "
                        + TMOVIE_ENDTIME + ", "
                        + TMOVIE_FILESIZE + ", "
                        + TMOVIE_TYPE + ", "
                        + TMOVIE_ADDRESS + ", "
                        + TMOVIE_ORIENTATION + ", "
                        + TMOVIE_RECORDING_TIME + ", "
                        + TMOVIE_SUBTITLE + ", "
                        + TMOVIE_YOUTUBEVIDEOID + ", "
                        + TMOVIE_YOUTUBEUPLOADDATE + ", "
                        + TMOVIE_RESOLUTION + ", "
                        + TMOVIE__ID + ", "
                        + TMOVIE__PATH + ", "
                        + TMOVIE_YOUTUBEUPLOADFAILCOUNT
                        + " FROM " + TMOVIE + " WHERE "
                        + TMOVIE_YOUTUBEUPLOADFAILCOUNT + " < " + maxFailCount + " AND "
                        + TMOVIE_YOUTUBEUPLOADDATE + " = 0 " + " AND "
                        + "((" +TMOVIE_ENDTIME + "/1000) - (" + TMOVIE_STARTTIME + "/1000) > 60)"
                        + " ORDER BY " +  TMOVIE_IDX + " DESC LIMIT " + limit;

                // maxFailCount and limit are ints written into the text, so no arguments are
                // bound.
                cursor = mDb.rawQuery(sql, null);
            }
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    data = new MovieData();
                    data.setIdx((cursor.getLong(0)));
                    if (cursor.getString(1) != null)
                        data.setFilename(cursor.getString(1));

                    data.setStarttime((cursor.getLong(2)));
                    data.setEndtime((cursor.getLong(3)));
                    data.setFilesize((cursor.getLong(4)));
                    data.setType((cursor.getInt(5)));
                    data.setAddress(cursor.getString(6));
                    data.setOrientation(cursor.getInt(7));
                    data.setRecordingTime(cursor.getLong(8));
                    data.setSubTitle(cursor.getString(9));
                    data.setYoutubeVideoId(cursor.getString(10));
                    data.setYoutubeUploadTime(cursor.getLong(11));
                    data.setVideoSize(cursor.getString(12));
                    data.set_id(cursor.getInt(13));
                    data.set_path(cursor.getString(14));
                    data.setYoutubeUploadFailCount(cursor.getInt(15));

                    if (cursor.getString(1) != null)
                        data.setTitle(DateUtil.mills2StrDate(cursor.getLong(2), dataformat));

                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * Same filter as getUploadableMovieList, but returns only the qualifying movie with the
     * highest IDX, or null when none qualifies or an error occurs.
     */
    public MovieData getUploadableMovieData(String dataformat, int maxFailCount) {
        MovieData data = null;
        Cursor cursor = null;
        try{
            open();

            if (mDb.isOpen()) {
                String sql = "SELECT "
                        + TMOVIE_IDX + ", "
                        + TMOVIE_FILENAME + ", "
                        + TMOVIE_STARTTIME + ", "
                        + TMOVIE_ENDTIME + ", "
                        + TMOVIE_FILESIZE + ", "
                        + TMOVIE_TYPE + ", "
                        + TMOVIE_ADDRESS + ", "
                        + TMOVIE_ORIENTATION + ", "
                        + TMOVIE_RECORDING_TIME + ", "
                        + TMOVIE_SUBTITLE + ", "
                        + TMOVIE_YOUTUBEVIDEOID + ", "
                        + TMOVIE_YOUTUBEUPLOADDATE + ", "
                        + TMOVIE_RESOLUTION + ", "
                        + TMOVIE__ID + ", "
                        + TMOVIE__PATH + ", "
                        + TMOVIE_YOUTUBEUPLOADFAILCOUNT
                        + " FROM " + TMOVIE + " WHERE "
                        + TMOVIE_YOUTUBEUPLOADFAILCOUNT + " < " + maxFailCount + " AND "
                        + TMOVIE_YOUTUBEUPLOADDATE + " = 0 " + " AND "
                        + "((" +TMOVIE_ENDTIME + "/1000) - (" + TMOVIE_STARTTIME + "/1000) > 60)"
                        + " ORDER BY " +  TMOVIE_IDX + " DESC LIMIT 1";

                cursor = mDb.rawQuery(sql, null);
            }
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    data = new MovieData();
                    data.setIdx((cursor.getLong(0)));
                    if (cursor.getString(1) != null)
                        data.setFilename(cursor.getString(1));

                    data.setStarttime((cursor.getLong(2)));
                    data.setEndtime((cursor.getLong(3)));
                    data.setFilesize((cursor.getLong(4)));
                    data.setType((cursor.getInt(5)));
                    data.setAddress(cursor.getString(6));
                    data.setOrientation(cursor.getInt(7));
                    data.setRecordingTime(cursor.getLong(8));
                    data.setSubTitle(cursor.getString(9));
                    data.setYoutubeVideoId(cursor.getString(10));
                    data.setYoutubeUploadTime(cursor.getLong(11));
                    data.setVideoSize(cursor.getString(12));
                    data.set_id(cursor.getInt(13));
                    data.set_path(cursor.getString(14));
                    data.setYoutubeUploadFailCount(cursor.getInt(15));

                    if (cursor.getString(1) != null)
                        data.setTitle(DateUtil.mills2StrDate(cursor.getLong(2), dataformat));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }
        return data;
    }

    /**
     * Reads YOUTUBEUPLOADDATE again for data's IDX instead of relying on the object, and returns
     * true only when the stored date is nonzero. A missing row, a date of 0 or any exception gives
     * false.
     */
    public boolean isUploaded(MovieData data) {
        Cursor cursor = null;
        try{
            open();
            if (mDb.isOpen())
                cursor = mDb.query(TMOVIE, new String[] {
                            TMOVIE_YOUTUBEUPLOADDATE,
                            TMOVIE_YOUTUBEUPLOADFAILCOUNT
                        }, TMOVIE_IDX + " = " + data.getIdx(), null, null, null, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                // A NULL date reads as 0 here and so counts as not uploaded.
                if (cursor.getLong(0) == 0) {
                    return false;
                } else {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(cursor);
        }
    }

    /**
     * Exact match on FILENAME, bound as an argument. If several rows share the name, the first one
     * SQLite returns is used. ISSAVE sits at index 9 here, so each later index is one higher than
     * in getMovieDataAll.
     */
    public MovieData getMovieDataByFileName(String filename){
        MovieData data = null;
        Cursor cursor = null;
        try{
            open();
            if (mDb.isOpen())
                cursor = mDb.query(TMOVIE, new String[] {
										TMOVIE_IDX, TMOVIE_FILENAME,
										TMOVIE_STARTTIME, TMOVIE_ENDTIME,
										TMOVIE_FILESIZE, TMOVIE_TYPE,
										TMOVIE_ADDRESS, TMOVIE_ORIENTATION,
										TMOVIE_RECORDING_TIME, TMOVIE_ISSAVE,
										TMOVIE_SUBTITLE,
										TMOVIE_YOUTUBEVIDEOID, TMOVIE_YOUTUBEUPLOADDATE,
										TMOVIE_RESOLUTION,
										TMOVIE__ID, TMOVIE__PATH, TMOVIE_ENCODED_SUBTITLE_PATH, TMOVIE_YOUTUBEUPLOADFAILCOUNT
                }, TMOVIE_FILENAME
                        + "=?", new String[]{filename}, null, null,
                        null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                data = new MovieData();
                data.setIdx((cursor.getLong(0)));

                if (cursor.getString(1) != null)
                    data.setFilename(cursor.getString(1));

                data.setStarttime((cursor.getLong(2)));
                data.setEndtime((cursor.getLong(3)));
                data.setFilesize((cursor.getLong(4)));
                data.setType((cursor.getInt(5)));
                data.setAddress(cursor.getString(6));
                data.setOrientation(cursor.getInt(7));
                data.setRecordingTime(cursor.getLong(8));
                data.setIsSave(cursor.getInt(9));
                data.setSubTitle(cursor.getString(10));
                data.setYoutubeVideoId(cursor.getString(11));
                data.setYoutubeUploadTime(cursor.getLong(12));
                data.setVideoSize(cursor.getString(13));
                data.set_id(cursor.getLong(14));
                data.set_path(cursor.getString(15));
                data.setEncoded_subtitle_path(cursor.getString(16));
                data.setYoutubeUploadFailCount(cursor.getInt(17));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }

        return data;
    }

    /**
     * Returns the points for startTime whose PLAYTIME lies between minPlayTime and maxPlayTime,
     * both ends included: bounds 10 and 20 return points at 10, 15 and 20. If the handle is not
     * open, it returns an empty list early, and the finally block still closes the helper. There
     * is no ORDER BY, so point order follows SQLite's row order.
     */
    public List<GpsData> getGpsData(long startTime, int minPlayTime, int maxPlayTime) {
        List<GpsData> list = new ArrayList<GpsData>();
        Cursor cursor = null;
        try{
            open();
            GpsData data;
            if (!mDb.isOpen())
                return list;

            cursor = mDb.query(TLOCATION, new String[] {
									TLOCATION_IDX, TLOCATION_STARTTIME,
									TLOCATION_LAT, TLOCATION_LON,
									TLOCATION_ALT, TLOCATION_TIME,
									TLOCATION_SPEED, TLOCATION_ACCURACY,
                                    TLOCATION_BEARING, TLOCATION_ADDRESS, TLOCATION_PLAYTIME
            }, "starttime=" + startTime + " and " + TLOCATION_PLAYTIME + " >= " + minPlayTime + " and " + TLOCATION_PLAYTIME + " <= " + maxPlayTime, null, null, null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    data = new GpsData();
                    data.setIdx((cursor.getLong(0)));
                    data.setStarttime(cursor.getLong(1));
                    data.setLat(cursor.getDouble(2));
                    data.setLon(cursor.getDouble(3));
                    data.setAlt(cursor.getDouble(4));
                    data.setTimestamp(cursor.getLong(5));
                    data.setSpeed(cursor.getFloat(6));
                    data.setAccuracy(cursor.getFloat(7));
                    data.setBearing(cursor.getFloat(8));
                    data.setAddress(cursor.getString(9));
                    // PLAYTIME is the column the range above is applied to.
                    data.setPlaytime(cursor.getInt(10));
                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * All points for one STARTTIME, without a PLAYTIME filter. The value is written into the
     * condition as a number. Returns null after an exception.
     */
    public List<GpsData> getGpsData(long startTime) {
        List<GpsData> list = new ArrayList<GpsData>();
        Cursor cursor = null;
        try{
            open();
            GpsData data;
            if (!mDb.isOpen())
                return list;

            cursor = mDb.query(TLOCATION, new String[] {
									TLOCATION_IDX, TLOCATION_STARTTIME,
									TLOCATION_LAT, TLOCATION_LON,
									TLOCATION_ALT, TLOCATION_TIME,
									TLOCATION_SPEED, TLOCATION_ACCURACY,
                                    TLOCATION_BEARING, TLOCATION_ADDRESS, TLOCATION_PLAYTIME
            }, "starttime=" + startTime, null, null, null,
                    null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    data = new GpsData();
                    data.setIdx((cursor.getLong(0)));
                    data.setStarttime(cursor.getLong(1));
                    data.setLat(cursor.getDouble(2));
                    data.setLon(cursor.getDouble(3));
                    data.setAlt(cursor.getDouble(4));
                    data.setTimestamp(cursor.getLong(5));
                    data.setSpeed(cursor.getFloat(6));
                    data.setAccuracy(cursor.getFloat(7));
                    data.setBearing(cursor.getFloat(8));
                    data.setAddress(cursor.getString(9));
                    data.setPlaytime(cursor.getInt(10));
                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * Returns the first point stored for startTime, or null when there is none. With no ORDER BY,
     * SQLite decides which point comes first.
     */
    public GpsData getGpsTag(long startTime)  {
        GpsData data = null;
        Cursor cursor = null;
        try{
            open();
            if (!mDb.isOpen())
                return null;

            cursor = mDb.query(TLOCATION, new String[] {
									TLOCATION_IDX, TLOCATION_STARTTIME,
									TLOCATION_LAT, TLOCATION_LON,
									TLOCATION_ALT, TLOCATION_TIME,
									TLOCATION_SPEED, TLOCATION_ACCURACY,
                                    TLOCATION_BEARING, TLOCATION_ADDRESS, TLOCATION_PLAYTIME
            }, "starttime=" + startTime, null, null, null,
                    null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                data = new GpsData();
                data.setIdx((cursor.getLong(0)));
                data.setStarttime(cursor.getLong(1));
                data.setLat(cursor.getDouble(2));
                data.setLon(cursor.getDouble(3));
                data.setAlt(cursor.getDouble(4));
                data.setTimestamp(cursor.getLong(5));
                data.setSpeed(cursor.getFloat(6));
                data.setAccuracy(cursor.getFloat(7));
                data.setBearing(cursor.getFloat(8));
                data.setAddress(cursor.getString(9));
                data.setPlaytime(cursor.getInt(10));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }
        return data;
    }

    /**
     * Paged list of rows with ISSAVE equal to 1. The value is bound as the text "1" and compared
     * as a number through the column's affinity. The column order differs again: RESOLUTION at 10,
     * ISSAVE at 13, and the two YOUTUBE columns at 14 and 15.
     */
    public List<MovieData> getSavedMovie(String dataformat, int limit, int currentPage){
        List<MovieData> list = new ArrayList<MovieData>();
        MovieData data = null;
        Cursor cursor = null;
        try{
            open();
            if (mDb.isOpen()) {
                String sql = "SELECT "
                        + "A." + TMOVIE_IDX + ", "
                        + "A." + TMOVIE_FILENAME + ", "
                        + "A." + TMOVIE_STARTTIME + ", "
                        + "A." + TMOVIE_ENDTIME + ", "
                        + "A." + TMOVIE_FILESIZE + ", "
                        + "A." + TMOVIE_TYPE + ", "
                        + "A." + TMOVIE_ADDRESS + ", "
                        + "A." + TMOVIE_ORIENTATION + ", "
                        + "A." + TMOVIE_RECORDING_TIME + ", "
                        + "A." + TMOVIE_SUBTITLE + ", "
                        + "A." + TMOVIE_RESOLUTION + ", "
                        + "A." + TMOVIE__ID + ", "
                        + "A." + TMOVIE__PATH + ", "
                        + "A." + TMOVIE_ISSAVE + ", "
                        + "A." + TMOVIE_YOUTUBEVIDEOID + ", "
                        + "A." + TMOVIE_YOUTUBEUPLOADDATE + ", "
                        + "A." + TMOVIE_ENCODED_SUBTITLE_PATH + ", "
                        + "A." + TMOVIE_YOUTUBEUPLOADFAILCOUNT + ", "
                        + "(SELECT COUNT(B." + TPHOTO_STARTTIME + ") " +
                        "FROM " + TPHOTO + " B " +
                        "WHERE A." + TMOVIE_STARTTIME + " = B." + TPHOTO_STARTTIME + " " +
                        "GROUP BY B." + TPHOTO_STARTTIME + ") AS PHOTO_COUNT "
                        + "FROM " + TMOVIE + " A WHERE A." + TMOVIE_ISSAVE + "=? " + "ORDER BY A." +  TMOVIE_IDX + " DESC LIMIT " + limit + " OFFSET " + (currentPage - 1) * limit;

                cursor = mDb.rawQuery(sql, new String[]{"1"});
            }

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    data = new MovieData();
                    data.setIdx((cursor.getLong(0)));

                    if (cursor.getString(1) != null)
                        data.setFilename(cursor.getString(1));

                    data.setStarttime((cursor.getLong(2)));
                    data.setEndtime((cursor.getLong(3)));
                    data.setFilesize((cursor.getLong(4)));
                    data.setType((cursor.getInt(5)));
                    data.setAddress(cursor.getString(6));
                    data.setOrientation(cursor.getInt(7));
                    data.setRecordingTime(cursor.getLong(8));
                    data.setSubTitle(cursor.getString(9));
                    data.setVideoSize(cursor.getString(10));
                    // _ID is index 11 in this column order, because RESOLUTION comes before it.
                    data.set_id(cursor.getInt(11));
                    data.set_path(cursor.getString(12));
                    data.setIsSave(cursor.getInt(13));
                    data.setYoutubeVideoId(cursor.getString(14));
                    data.setYoutubeUploadTime(cursor.getLong(15));
                    data.setEncoded_subtitle_path(cursor.getString(16));
                    data.setYoutubeUploadFailCount(cursor.getInt(17));
                    data.setPictureCount(cursor.getInt(18));
                    if (cursor.getString(1) != null)
                        data.setTitle(DateUtil.mills2StrDate(cursor.getLong(2), dataformat));

                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }

        return list;
    }

    /**
     * Reads the TLOCATION row whose IDX equals idx. IDX is the primary key, so the loop runs at
     * most once, and the result is that row or null.
     */
    public GpsData getPhotoLocation(long idx){
        GpsData data = null;
        Cursor cursor = null;
        try{
            open();
            if (mDb.isOpen())
                cursor = mDb.query(
                        TLOCATION,
                        new String[] { TLOCATION_IDX,
                                TLOCATION_STARTTIME, TLOCATION_LAT,
                                TLOCATION_LON, TLOCATION_ALT,
                                TLOCATION_TIME, TLOCATION_SPEED,
                                TLOCATION_ACCURACY, TLOCATION_BEARING, TLOCATION_ADDRESS, TLOCATION_PLAYTIME },
                        " idx=" + idx, null, null, null,
                        null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    data = new GpsData();
                    data.setIdx((cursor.getLong(0)));
                    data.setStarttime(cursor.getLong(1));
                    data.setLat(cursor.getDouble(2));
                    data.setLon(cursor.getDouble(3));
                    data.setAlt(cursor.getDouble(4));
                    data.setTimestamp(cursor.getLong(5));
                    data.setSpeed(cursor.getFloat(6));
                    data.setAccuracy(cursor.getFloat(7));
                    data.setBearing(cursor.getFloat(8));
                    data.setAddress(cursor.getString(9));
                    data.setPlaytime(cursor.getInt(10));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }
        return data;
    }


    /**
     * Picks the row with the largest IDX, which under AUTOINCREMENT is the last inserted point. In
     * an empty table max(idx) is NULL, the condition matches nothing, and the result is null.
     */
    public GpsData getLastLocation(){
        GpsData data = null;
        Cursor cursor = null;
        try{
            open();
            if (mDb.isOpen())
                cursor = mDb.query(
                        TLOCATION,
                        new String[] { TLOCATION_IDX,
                                TLOCATION_STARTTIME, TLOCATION_LAT,
                                TLOCATION_LON, TLOCATION_ALT,
                                TLOCATION_TIME, TLOCATION_SPEED,
                                TLOCATION_ACCURACY, TLOCATION_BEARING, TLOCATION_ADDRESS, TLOCATION_PLAYTIME },
                        " idx=(select max(idx) from tlocation) ", null, null, null,
                        null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    data = new GpsData();
                    data.setIdx((cursor.getLong(0)));
                    data.setStarttime(cursor.getLong(1));
                    data.setLat(cursor.getDouble(2));
                    data.setLon(cursor.getDouble(3));
                    data.setAlt(cursor.getDouble(4));
                    data.setTimestamp(cursor.getLong(5));
                    data.setSpeed(cursor.getFloat(6));
                    data.setAccuracy(cursor.getFloat(7));
                    data.setBearing(cursor.getFloat(8));
                    data.setAddress(cursor.getString(9));
                    data.setPlaytime(cursor.getInt(10));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }
        return data;
    }

    /**
     * Runs the given SELECT text and returns its first row as a map from column name to string.
     * Exceptions are caught here, so failure shows up as null, the same as a query with no rows.
     */
    public Map<String, String> selectOne(String sql) throws SQLException {
        Cursor cursor = null;
        Map<String, String> map = null;

        try {
            open();
            if (mDb.isOpen())
                cursor = mDb.rawQuery(sql, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Values are read with getString, so a count of 3 comes back as "3".
                map = new HashMap<String, String>();

                int cnt = cursor.getColumnCount();
                for (int i = 0; i < cnt; i++) {
                    String value = cursor.getString(i);
                    map.put(cursor.getColumnName(i), value);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }
        return map;
    }

    /**
     * Executes one statement on the write handle inside a transaction and returns true unless an
     * exception occurs. execSQL returns no rows and no change count, so it reports nothing about
     * how many rows the statement touched.
     */
    public boolean update(String sql) throws SQLException {

        try {
            startTransaction();
            mWriteDb.execSQL(sql);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            endTransaction();
        }
        return true;
    }

    /**
     * Returns the read handle as it stands. After any query method finishes it is null, because
     * close(cursor) clears it; call open() first.
     */
    public SQLiteDatabase getDB() {
        return mDb;
    }

    /**
     * Called from the finally block of every query method. Errors while closing are printed and
     * swallowed, so they do not replace the value the query already returned.
     */
    public void close(Cursor cursor) {
        try {
            // The isClosed check prevents closing twice. A null cursor, as when the handle was not
            // open, is skipped.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            // Setting mDb to null marks the read handle as closed until the next open().
            if (mDb != null) {
                mDb.close();
                mDb = null;
            }
            // Closing the helper also closes its cached connection, so the next open() starts a
            // fresh one.
            if (mDbHelper != null) {
                mDbHelper.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paged TREPORT rows using the same OFFSET formula as the paged movie readers. With no ORDER
     * BY, each page follows SQLite's row order rather than a defined sort.
     */
    public List<ReportData> getReportList(String dateformat, int limit, int currentPage) {

        List<ReportData> list = new ArrayList<ReportData>();
        ReportData data = null;
        Cursor cursor = null;
        try{
            open();
            if (mDb.isOpen()) {
                String sql = "SELECT "
                        + "IDX, "
                        + TREPORT_FILENAME + ", "
                        + TREPORT_STARTTIME + ", "
                        + TREPORT_ENDTIME + ", "
                        + TREPORT_FILESIZE + ", "
                        + TREPORT_ORIENTATION + ", "
                        + TREPORT_RECORDING_TIME + ", "
                        + TREPORT_RESOLUTION + ", "
                        + TREPORT_MEMO + ", "
                        + TREPORT_SAVETIME + ", "
                        + TREPORT_PARENT_IDX

                        + " FROM " + TREPORT + " LIMIT " + limit + " OFFSET " + (currentPage - 1) * limit;

                cursor = mDb.rawQuery(sql, null);
            }
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    data = new ReportData();
                    data.setIdx((cursor.getLong(0)));
                    if (cursor.getString(1) != null)
                        data.setFileName(cursor.getString(1));
                    data.setStartTime((cursor.getLong(2)));
                    data.setEndTime((cursor.getLong(3)));
                    data.setFileSize((cursor.getLong(4)));
                    data.setOrientation((cursor.getInt(5)));
                    data.setRecordingTime(cursor.getLong(6));
                    data.setVideoSize(cursor.getString(7));
                    data.setMemo(cursor.getString(8));
                    data.setSaveTime(cursor.getLong(9));
                    data.setParentIdx(cursor.getLong(10));

                    // The title is the formatted STARTTIME and is set only for rows whose FILENAME
                    // is not NULL.
                    if (cursor.getString(1) != null)
                        data.setTitle(DateUtil.mills2StrDate(cursor.getLong(2), dateformat));
                    list.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }
        return list;
    }
}
