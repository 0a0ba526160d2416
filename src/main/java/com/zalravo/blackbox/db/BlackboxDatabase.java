/*
 * Keeps recording metadata (movie files, GPS fixes, photos and a few side tables) in an Android
 * SQLite database and maps cursor rows into GpsData, MovieData and PhotoData objects. Each read
 * calls openReadable to take readDb from the helper, then runs a query in its finally block
 * through closeCursor, which closes the cursor, readDb and the helper, so the next read reopens
 * the file. Each write runs beginWrite, which takes the database from DatabaseManager and opens a
 * transaction, then markWriteSuccessful, then endWrite in a finally block to commit or roll back.
 * Failures are caught and printed, and the caller gets null, 0, an empty list or a partial result
 * instead of an exception.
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
import com.zalravo.blackbox.util2.DateFormats;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.MovieData;
import com.zalravo.blackbox.vo.PhotoData;

import java.util.ArrayList;
import java.util.List;

/**
 * readDb and writeDb are instance fields that every call reassigns, so all methods of one instance
 * share them, and reads and writes use different database handles.
 */
public class BlackboxDatabase {

	/**
	 * Static so that the nested static DatabaseHelper and the static execSqlQuietly can log
	 * without an instance.
	 */
	private static final Logger log = new Logger(BlackboxDatabase.class);

	/**
	 * Kept only for beginWrite, which asks DatabaseManager for the write database on every call.
	 */
	private final Context context;
	/**
	 * Built once in the constructor. closeCursor closes it after each read, and the next
	 * getReadableDatabase call on it opens the database file again.
	 */
	private SQLiteOpenHelper helper;

	/**
	 * Set by openReadable and set back to null by closeCursor, so it is non-null only while a read
	 * is running.
	 */
	private SQLiteDatabase readDb;
	/**
	 * Holds whatever DatabaseManager returned at the last beginWrite, possibly null, and is not
	 * cleared after endWrite. markWriteSuccessful and endWrite act on it only when it is non-null
	 * and inside a transaction.
	 */
	private SQLiteDatabase writeDb;

	/**
	 * No database file is opened here, because SQLiteOpenHelper defers opening until the first
	 * getReadableDatabase call.
	 */
	public BlackboxDatabase(Context context) {
		this.context = context;
		this.helper = newHelper(context);
	}

	/**
	 * Defines schema version 27 of "blackbox.db". onCreate builds every table for a fresh install,
	 * and onUpgrade brings an older file up to the same shape.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// The null factory gives default cursors. Raising 27 makes onUpgrade run once on every
			// existing install that has a lower stored version.
			super(context, "blackbox.db", null, 27);
		}

		/**
		 * Runs only when the file has no schema yet, so it declares every current column directly
		 * instead of going through ALTERs. Readers name their columns explicitly, so the column
		 * order here does not set cursor indices.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			log.verbose("Creating Database");

			// One row per movie file. STARTTIME is the key that TLOCATION and TPHOTO rows share
			// with it, and the paging queries count photos through that key. A YOUTUBEUPLOADDATE
			// of 0 is read as "not uploaded" by isYoutubeUploaded and getYoutubeUploadCandidates.
			db.execSQL("CREATE TABLE IF NOT EXISTS TMOVIE (IDX INTEGER PRIMARY KEY AUTOINCREMENT,  FILENAME TEXT, STARTTIME LONG, ENDTIME LONG,"
					+ "FILESIZE LONG,TYPE INTEGER,"
					+ "ISSAVE INTEGER DEFAULT 0,"
					+ "SAVETIME LONG,"
					+ "ADDRESS TEXT,"
					+ "ORIENTATION TINYINT DEFAULT 0,"
					+ "RECORDING_TIME LONG DEFAULT 0,"
					+ "YOUTUBEVIDEOID TEXT, YOUTUBEUPLOADDATE LONG DEFAULT 0, "
					+ "YOUTUBEUPLOADFAILCOUNT INTEGER DEFAULT 0, "
					+ "RESOLUTION TEXT, "
					+ "_ID LONG,"
					+ "_PATH TEXT,"
					+ "SUBTITLE TEXT,"
					+ "ENCODED_SUBTITLE_PATH TEXT);");
			// The three GPS readers select these columns in declaration order, so cursor index 0
			// is IDX and index 10 is PLAYTIME. insertGpsData fills every column except IDX, which
			// AUTOINCREMENT assigns.
			db.execSQL("CREATE TABLE IF NOT EXISTS TLOCATION (IDX INTEGER PRIMARY KEY AUTOINCREMENT,  STARTTIME INTEGER, "
					+ "LAT REAL, "
					+ "LON REAL, "
					+ "ALT REAL, "
					+ "TIME LONG, "
					+ "SPEED REAL, "
					+ "ACCURACY REAL," + "BEARING REAL,"
					+ "ADDRESS TEXT,"
					+ "PLAYTIME INTEGER" + ");"); // 11
			// Only the table-name-driven methods deleteAll, deleteByColumn, updateStringColumn and
			// updateByColumn reach this table from this class.
			db.execSQL("CREATE TABLE IF NOT EXISTS TACCIDENT (IDX INTEGER PRIMARY KEY AUTOINCREMENT,  STARTTIME INTEGER, "
					+ "THUMBDATA BLOB, " + "REGDT LONG," // 등록일
					+ "DELYN INTEGER);");

			// STARTTIME ties each photo to the STARTTIME of a recording. getPhotoGroups,
			// getAllPhotos and the PHOTO_COUNT subqueries count rows per STARTTIME.
			db.execSQL("CREATE TABLE IF NOT EXISTS TPHOTO (IDX INTEGER PRIMARY KEY AUTOINCREMENT,  LOCATION_IDX INTEGER, FILENAME TEXT, FILESIZE LONG,TYPE INTEGER,"
					+ "ISSAVE INTEGER DEFAULT 0,"
					+ "SAVETIME LONG,"
					+ "ADDRESS TEXT,"
					+ "_ID LONG,"
					+ "_PATH TEXT,"
					+ "STARTTIME LONG);");

			// 내차 관리를 위한 테이블 입니다.
			db.execSQL("CREATE TABLE IF NOT EXISTS TMYCAR (IDX INTEGER PRIMARY KEY AUTOINCREMENT,  FILENAME TEXT, TITLE TEXT, REGDT LONG,"
					+ "LAT REAL, "
					+ "LON REAL, "
					+ "ALT REAL, "
					+ "ADDRESS TEXT,"
					+ "STATUS INTEGER DEFAULT 0,"
					+ "MEMO TEXT);");

			//리포트용으로 사용됩니다.
			db.execSQL("CREATE TABLE IF NOT EXISTS TREPORT (IDX INTEGER PRIMARY KEY AUTOINCREMENT,  STARTTIME LONG, ENDTIME LONG,FILENAME TEXT, FILESIZE LONG,"
					+ "ORIENTATION TINYINT DEFAULT 0,"
					+ "RECORDING_TIME LONG DEFAULT 0,"
					+ "SAVE_TIME LONG DEFAULT 0,"
					+ "RESOLUTION TEXT, "
					+ "PARENT_IDX DEFAULT 0,"
					+ "MEMO TEXT);");
		}

		/**
		 * Runs for every stored version below 27. It has no branch on oldVersion, and every
		 * statement is safe to repeat, so one sequence upgrades any older file. Missing tables
		 * come from CREATE TABLE IF NOT EXISTS, and each missing TMOVIE or TPHOTO column comes
		 * from an ALTER that execSqlQuietly skips when the column already exists. It creates only
		 * TMYCAR, TPHOTO and TREPORT, so TMOVIE, TLOCATION and TACCIDENT must already be in the
		 * file.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Must match the TMYCAR DDL in onCreate column for column, or new and upgraded
			// installs will differ.
			db.execSQL("CREATE TABLE IF NOT EXISTS TMYCAR (IDX INTEGER PRIMARY KEY AUTOINCREMENT,  FILENAME TEXT, TITLE TEXT, REGDT LONG,"
					+ "LAT REAL, "
					+ "LON REAL, "
					+ "ALT REAL, "
					+ "ADDRESS TEXT,"
					+ "STATUS INTEGER DEFAULT 0,"
					+ "MEMO TEXT);");

			// When TPHOTO is created here it already has STARTTIME, _ID and _PATH, so the later
			// ALTERs on TPHOTO fail quietly for that file.
			db.execSQL("CREATE TABLE IF NOT EXISTS TPHOTO (IDX INTEGER PRIMARY KEY AUTOINCREMENT,  LOCATION_IDX INTEGER, FILENAME TEXT, FILESIZE LONG,TYPE INTEGER,"
					+ "ISSAVE INTEGER DEFAULT 0,"
					+ "SAVETIME LONG,"
					+ "ADDRESS TEXT,"
					+ "_ID LONG,"
					+ "_PATH TEXT,"
					+ "STARTTIME LONG);");

			db.execSQL("CREATE TABLE IF NOT EXISTS TREPORT (IDX INTEGER PRIMARY KEY AUTOINCREMENT,  STARTTIME LONG, ENDTIME LONG,FILENAME TEXT, FILESIZE LONG,"
					+ "ORIENTATION TINYINT DEFAULT 0,"
					+ "RECORDING_TIME LONG DEFAULT 0,"
					+ "SAVE_TIME LONG DEFAULT 0,"
					+ "RESOLUTION TEXT, "
					+ "PARENT_IDX DEFAULT 0,"
					+ "MEMO TEXT);");

			// Example: a file that already has ENCODED_SUBTITLE_PATH makes this ALTER throw a
			// duplicate-column SQLException, which is logged at debug level, and the next
			// statement still runs. Where the column is new, existing rows read NULL.
			execSqlQuietly(db, "ALTER TABLE TMOVIE ADD COLUMN  ENCODED_SUBTITLE_PATH TEXT DEFAULT NULL");

			execSqlQuietly(db, "ALTER TABLE TMOVIE ADD COLUMN  SUBTITLE TEXT DEFAULT NULL");

			// Existing movie rows get ORIENTATION 0 through the DEFAULT, which the readers map
			// straight into setOrientation.
			execSqlQuietly(db, "ALTER TABLE TMOVIE ADD COLUMN  ORIENTATION TINYINT DEFAULT 0");

			execSqlQuietly(db, "ALTER TABLE TMOVIE ADD COLUMN  RECORDING_TIME LONG DEFAULT 0");

			// Only an older TPHOTO that lacks the column gains it here, and its existing rows get
			// STARTTIME 0. Those photos then group under 0 in getPhotoGroups and match no movie's
			// STARTTIME.
			execSqlQuietly(db, "ALTER TABLE TPHOTO ADD COLUMN  STARTTIME LONG DEFAULT 0");

			execSqlQuietly(db, "ALTER TABLE TMOVIE ADD COLUMN  YOUTUBEVIDEOID TEXT DEFAULT NULL");

			// Existing rows get 0 here, which getYoutubeUploadCandidates reads as never uploaded.
			execSqlQuietly(db, "ALTER TABLE TMOVIE ADD COLUMN  YOUTUBEUPLOADDATE LONG DEFAULT 0");

			execSqlQuietly(db, "ALTER TABLE TMOVIE ADD COLUMN  YOUTUBEUPLOADFAILCOUNT INTEGER DEFAULT 0");

			execSqlQuietly(db, "ALTER TABLE TMOVIE ADD COLUMN  RESOLUTION TEXT DEFAULT NULL");

			// Existing movies get _ID 0, and readers copy that into set_id unchanged.
			execSqlQuietly(db, "ALTER TABLE TMOVIE ADD COLUMN  _ID LONG DEFAULT 0");

			execSqlQuietly(db, "ALTER TABLE TMOVIE ADD COLUMN  _PATH TEXT DEFAULT NULL");

			execSqlQuietly(db, "ALTER TABLE TPHOTO ADD COLUMN  _ID LONG DEFAULT 0");

			execSqlQuietly(db, "ALTER TABLE TPHOTO ADD COLUMN  _PATH TEXT DEFAULT NULL");
		}
	}

	/**
	 * Each call builds a separate helper. Only the one from the constructor is used by
	 * openReadable and closeCursor.
	 */
	public static DatabaseHelper newHelper(Context context) {
		return new DatabaseHelper(context);
	}

	/**
	 * Catches only android.database.SQLException, which includes the SQLiteException raised for a
	 * duplicate column. Any other runtime exception still propagates out of onUpgrade.
	 */
	private static void execSqlQuietly(SQLiteDatabase db, String sql) {
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			log.debugException(sql + " --> exec failed...", e);
		}
	}

	public List<GpsData> getGpsDataList(long starttime) {
		// Returns every TLOCATION row whose STARTTIME equals starttime, in the order SQLite yields
		// (no ORDER BY). The result is an empty list when nothing matches or readDb is not open,
		// and null when an exception is caught.
		List<GpsData> gpsDataList = new ArrayList<GpsData>();
		Cursor c = null;
		try {
			openReadable();
			// The early return still passes through finally, so closeCursor(null) closes readDb
			// and the helper even though no cursor exists.
			if (!readDb.isOpen())
				return gpsDataList;

			// starttime is a long, so concatenating it yields a plain numeric condition such as
			// "starttime=1500" without quoting.
			c = readDb.query("TLOCATION", new String[] { "IDX", "STARTTIME",
					"LAT", "LON", "ALT", "TIME", "SPEED", "ACCURACY", "BEARING", "ADDRESS", "PLAYTIME" }, "starttime="
					+ starttime, null, null, null, null);
			if (c != null) {
				if (c.getCount() > 0) {
					// getCount guards the empty case, and the do/while starting at moveToFirst
					// visits each row once.
					if (c.moveToFirst()) {
						do {
							GpsData gpsData = new GpsData();
							// The indices 0 to 10 follow the projection array above, so a column
							// added to or moved in that array must be matched here.
							gpsData.setIdx(c.getLong(0));
							gpsData.setStarttime(c.getLong(1));
							gpsData.setLat(c.getDouble(2));
							gpsData.setLon(c.getDouble(3));
							gpsData.setAlt(c.getDouble(4));
							gpsData.setTimestamp(c.getLong(5));
							gpsData.setSpeed(c.getFloat(6));
							gpsData.setAccuracy(c.getFloat(7));
							gpsData.setBearing(c.getFloat(8));
							gpsData.setAddress(c.getString(9));
							gpsData.setPlaytime(c.getInt(10));
							gpsDataList.add(gpsData);
						} while (c.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A null return lets callers tell a failed query apart from an empty result.
			return null;
		} finally {
			// Also closes readDb and the helper, so every call to this class reopens the database.
			closeCursor(c);
		}
		return gpsDataList;
	}

	public GpsData getGpsDataById(long idx) {
		// Looks up a fix by primary key. The loop keeps the last row it sees, and since IDX is
		// unique at most one row can match. The result is null when no row matches, readDb is not
		// open, or anything throws.
		GpsData gpsData = null;
		Cursor c = null;
		try {
			openReadable();
			// When the database is not open, c stays null and the method falls through to return
			// null.
			if (readDb.isOpen()) {
				c = readDb.query("TLOCATION", new String[] { "IDX", "STARTTIME",
						"LAT", "LON", "ALT", "TIME", "SPEED", "ACCURACY", "BEARING", "ADDRESS", "PLAYTIME" }, " idx="
						+ idx, // selection
						null, // selectionArgs
						null, // groupBy
						null, // having
						null // sortOrder;
				);
			}
			if (c != null) {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							gpsData = new GpsData();
							gpsData.setIdx(c.getLong(0));
							gpsData.setStarttime(c.getLong(1));
							gpsData.setLat(c.getDouble(2));
							gpsData.setLon(c.getDouble(3));
							gpsData.setAlt(c.getDouble(4));
							gpsData.setTimestamp(c.getLong(5));
							gpsData.setSpeed(c.getFloat(6));
							gpsData.setAccuracy(c.getFloat(7));
							gpsData.setBearing(c.getFloat(8));
							gpsData.setAddress(c.getString(9));
							gpsData.setPlaytime(c.getInt(10));
						} while (c.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeCursor(c);
		}
		return gpsData;
	}
	
	public GpsData getGpsData(long starttime) {
		// Returns only the first TLOCATION row for starttime. There is no ORDER BY, so SQLite
		// decides which of several matching fixes comes first.
		GpsData gpsData = null;
		Cursor c = null;
		try {
			openReadable();
			if (!readDb.isOpen())
				return null;

			c = readDb.query("TLOCATION", new String[] { "IDX", "STARTTIME",
					"LAT", "LON", "ALT", "TIME", "SPEED", "ACCURACY", "BEARING", "ADDRESS", "PLAYTIME" }, "starttime="
					+ starttime, null, null, null, null);
			if (c != null) {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						gpsData = new GpsData();
						gpsData.setIdx(c.getLong(0));
						gpsData.setStarttime(c.getLong(1));
						gpsData.setLat(c.getDouble(2));
						gpsData.setLon(c.getDouble(3));
						gpsData.setAlt(c.getDouble(4));
						gpsData.setTimestamp(c.getLong(5));
						gpsData.setSpeed(c.getFloat(6));
						gpsData.setAccuracy(c.getFloat(7));
						gpsData.setBearing(c.getFloat(8));
						gpsData.setAddress(c.getString(9));
						gpsData.setPlaytime(c.getInt(10));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeCursor(c);
		}
		return gpsData;
	}

	public int getPhotoCount() {
		// count(idx) counts every row because IDX is the non-null primary key. The result is 0 for
		// an empty table, a closed database or a caught exception alike.
		int result = 0;
		Cursor c = null;
		try {
			openReadable();
			if (readDb.isOpen()) {
				c = readDb.query("TPHOTO", new String[]{"count(idx)"}, null, null, null, null, null);
			}
			// An aggregate query always returns one row, so this guard mainly covers c staying
			// null when readDb is not open.
			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				result = c.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(c);
		}
		return result;
	}

	public int getMovieCount() {
		// Same shape as getPhotoCount, applied to TMOVIE.
		int result = 0;
		Cursor c = null;
		try {
			openReadable();
			if (readDb.isOpen()) {
				c = readDb.query("TMOVIE", new String[]{"count(idx)"}, null, null, null, null, null);
			}
			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				result = c.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(c);
		}
		return result;
	}


    /**
     * Newest rows first, because IDX grows with each insert under AUTOINCREMENT.
     */
    public List<MovieData> getMovies() {
		return getMoviesSorted("desc");
    }

	/**
	 * order is passed straight to queryMovies, which appends it after " idx " in the ORDER BY
	 * clause.
	 */
	public List<MovieData> getMoviesSorted(String order) {
		return queryMovies(order, null);
    }

    /**
     * 정렬된 정보를 얻기 위해서 사용합니다. IDX를 기준으로 정렬됩니다. where의  조건이 null로 들어오면 모든 항목에 대해서 들어옵니다.
     * @param order 오름차순 기준이면 asc를 넣으면 되고 내림차순 기준이면 desc를 넣으면 됩니다.
     * @param where 검색 조건입니다. 예를 들어 "TYPE < 9" 입니다, 별도로 넣고 싶지 않을 때는 null을 넣으세요
     * @return 동영상 목록, 오류가 나면 null
     */
    public List<MovieData> queryMovies(String order,String where) {
		// The 17-column projection fixes cursor indices 0 to 16, which the loop below reads in the
		// same order. where is inserted into the SQL as given.
		List<MovieData> returns = new ArrayList<MovieData>();
		Cursor c = null;
		try {
			openReadable();
			if (readDb.isOpen()) {
				c = readDb.query("TMOVIE", new String[] { "IDX", "FILENAME",
								"STARTTIME", "ENDTIME", "FILESIZE", "TYPE", "ADDRESS", "ORIENTATION", "RECORDING_TIME", "SUBTITLE", "YOUTUBEVIDEOID", "YOUTUBEUPLOADDATE", "RESOLUTION", "_ID", "_PATH","ENCODED_SUBTITLE_PATH", "YOUTUBEUPLOADFAILCOUNT" }, //columns
						where, //selection
						null, //selectionArgs
						null, //groupBy
						null, //having
						" idx "+order); //orderby - 정렬
			}
			if (c != null) {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							MovieData mData = new MovieData();
							mData.setIdx(c.getLong(0));
							// Filename is set only when non-null, so a NULL column leaves
							// MovieData's own default in place.
							if (c.getString(1) != null)
								mData.setFilename(c.getString(1));
							mData.setStarttime(c.getLong(2));
							mData.setEndtime(c.getLong(3));
							mData.setFilesize(c.getLong(4));
							mData.setType(c.getInt(5));
							mData.setAddress(c.getString(6));
							mData.setOrientation(c.getInt(7));
							mData.setRecordingTime(c.getLong(8));
							mData.setSubTitle(c.getString(9));
							mData.setYoutubeVideoId(c.getString(10));
							mData.setYoutubeUploadTime(c.getLong(11));
							// The RESOLUTION column is stored through setVideoSize.
							mData.setVideoSize(c.getString(12));
							mData.set_id(c.getLong(13));
							mData.set_path(c.getString(14));
							mData.setEncoded_subtitle_path(c.getString(15));
							mData.setYoutubeUploadFailCount(c.getInt(16));

							returns.add(mData);
						} while (c.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeCursor(c);
		}
		return returns;
    }

	public List<MovieData> getMoviesPage(String FormatString,int PageSize,int PageNo) {
		// Page numbers start at 1, e.g. PageSize 20 with PageNo 3 gives LIMIT 20 OFFSET 40, which
		// skips the 40 newest IDX rows. PHOTO_COUNT is a correlated subquery that counts TPHOTO
		// rows sharing the movie's STARTTIME. This projection places ISSAVE at index 15 and adds
		// PHOTO_COUNT at 18, unlike queryMovies.
		List<MovieData> returns = new ArrayList<MovieData>();
		Cursor c = null;
		try {
			openReadable();
			if (readDb.isOpen()) {
				// PageSize and PageNo are ints concatenated into the SQL, so LIMIT and OFFSET are
				// always numeric text.
				String sql = "SELECT A.IDX, A.FILENAME, A.STARTTIME, A.ENDTIME, A.FILESIZE, A.TYPE, A.ADDRESS, A.ORIENTATION, A.RECORDING_TIME, A.SUBTITLE, A.YOUTUBEVIDEOID, A.YOUTUBEUPLOADDATE, A.RESOLUTION, A._ID, A._PATH, A.ISSAVE, A.ENCODED_SUBTITLE_PATH, A.YOUTUBEUPLOADFAILCOUNT, (SELECT COUNT(B.STARTTIME) FROM TPHOTO B WHERE A.STARTTIME = B.STARTTIME GROUP BY B.STARTTIME) AS PHOTO_COUNT FROM TMOVIE A ORDER BY A.IDX DESC LIMIT "+PageSize +" OFFSET "+(PageNo - 1) * PageSize;
				c = readDb.rawQuery(sql, null);
			}
			if (c != null) {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							MovieData mData = new MovieData();
							mData.setIdx(c.getLong(0));
							if (c.getString(1) != null)
								mData.setFilename(c.getString(1));
							mData.setStarttime(c.getLong(2));
							mData.setEndtime(c.getLong(3));
							mData.setFilesize(c.getLong(4));
							mData.setType(c.getInt(5));
							mData.setAddress(c.getString(6));
							mData.setOrientation(c.getInt(7));
							mData.setRecordingTime(c.getLong(8));
							mData.setSubTitle(c.getString(9));
							mData.setYoutubeVideoId(c.getString(10));
							mData.setYoutubeUploadTime(c.getLong(11));
							mData.setVideoSize(c.getString(12));
							mData.set_id(c.getInt(13));
							mData.set_path(c.getString(14));
							mData.setIsSave(c.getInt(15));
							mData.setEncoded_subtitle_path(c.getString(16));
							mData.setYoutubeUploadFailCount(c.getInt(17));
							mData.setPictureCount(c.getInt(18));

							// A title is built from STARTTIME in the caller's FormatString only
							// for rows that have a filename. Other rows keep MovieData's default
							// title.
							if (c.getString(1) != null) {
								String title_str = DateFormats.formatMillis(c.getLong(2),FormatString);
								mData.setTitle(title_str);
							}

							returns.add(mData);
						} while (c.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeCursor(c);
		}
		return returns;
	}

	//저장된(ISSAVE=1) 동영상 리스트를 페이지 단위로 가져옵니다.
	public List<MovieData> getSavedMoviesPage(String FormatString,int PageSize,int PageNo) {
		// Paging works as in getMoviesPage, with ISSAVE bound to "1". The SELECT order differs,
		// though: RESOLUTION is at 10, _ID at 11, _PATH at 12, ISSAVE at 13 and the YouTube
		// columns at 14 and 15. The getters below must change together with that list.
		List<MovieData> returns = new ArrayList<MovieData>();
		Cursor c = null;
		try {
			openReadable();
			if (readDb.isOpen()) {
				String sql = "SELECT A.IDX, A.FILENAME, A.STARTTIME, A.ENDTIME, A.FILESIZE, A.TYPE, A.ADDRESS, A.ORIENTATION, A.RECORDING_TIME, A.SUBTITLE, A.RESOLUTION, A._ID, A._PATH, A.ISSAVE, A.YOUTUBEVIDEOID, A.YOUTUBEUPLOADDATE, A.ENCODED_SUBTITLE_PATH, A.YOUTUBEUPLOADFAILCOUNT, (SELECT COUNT(B.STARTTIME) FROM TPHOTO B WHERE A.STARTTIME = B.STARTTIME GROUP BY B.STARTTIME) AS PHOTO_COUNT FROM TMOVIE A WHERE A.ISSAVE=? ORDER BY A.IDX DESC LIMIT "+PageSize +" OFFSET "+(PageNo - 1) * PageSize;
				// "1" is bound as text, and SQLite's numeric affinity on the ISSAVE column turns
				// it into the number 1 for the comparison.
				c = readDb.rawQuery(sql, new String[] {"1"});
			}
			if (c != null) {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							MovieData mData = new MovieData();
							mData.setIdx(c.getLong(0));
							if (c.getString(1) != null)
								mData.setFilename(c.getString(1));
							mData.setStarttime(c.getLong(2));
							mData.setEndtime(c.getLong(3));
							mData.setFilesize(c.getLong(4));
							mData.setType(c.getInt(5));
							mData.setAddress(c.getString(6));
							mData.setOrientation(c.getInt(7));
							mData.setRecordingTime(c.getLong(8));
							mData.setSubTitle(c.getString(9));
							mData.setVideoSize(c.getString(10));
							mData.set_id(c.getInt(11));
							mData.set_path(c.getString(12));
							mData.setIsSave(c.getInt(13));
							mData.setYoutubeVideoId(c.getString(14));
							mData.setYoutubeUploadTime(c.getLong(15));
							mData.setEncoded_subtitle_path(c.getString(16));
							mData.setYoutubeUploadFailCount(c.getInt(17));
							mData.setPictureCount(c.getInt(18));

							if (c.getString(1) != null) {
								String title_str = DateFormats.formatMillis(c.getLong(2),FormatString);
								mData.setTitle(title_str);
							}

							returns.add(mData);
						} while (c.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeCursor(c);
		}
		return returns;
	}

	public List<MovieData> getYoutubeUploadCandidates(String FormatString, int WarningErrorCount, int MaxReturnCount) {
		// Picks up to MaxReturnCount movies, newest IDX first, that have never been uploaded
		// (YOUTUBEUPLOADDATE 0), that have failed fewer than WarningErrorCount times, and that
		// last over 60 whole seconds.
		List<MovieData> returns = new ArrayList<MovieData>();
		Cursor c = null;
		try {
			openReadable();
			if (readDb.isOpen()) {
				// IDX 기준으로 내림차순 정렬된 상태로 MaxReturnCount개만 읽어옵니다.
				String SQL = "SELECT IDX, FILENAME, STARTTIME, ENDTIME, FILESIZE, TYPE, ADDRESS, ORIENTATION, RECORDING_TIME, SUBTITLE, YOUTUBEVIDEOID, YOUTUBEUPLOADDATE, RESOLUTION, _ID, _PATH,YOUTUBEUPLOADFAILCOUNT FROM TMOVIE WHERE YOUTUBEUPLOADFAILCOUNT < " + WarningErrorCount + " AND YOUTUBEUPLOADDATE = 0 ";
				// The millisecond times are each divided by 1000 with integer division before
				// subtracting. Example: STARTTIME 10000 and ENDTIME 71500 give 71 - 10 = 61, so
				// the movie is included, while ENDTIME 70999 gives 60 and is excluded.
				SQL += " AND ((ENDTIME/1000) - (STARTTIME/1000) > 60)";
				SQL += " ORDER BY IDX DESC LIMIT " + MaxReturnCount;
				// This projection has 16 columns with YOUTUBEUPLOADFAILCOUNT at 15, and it reads
				// no ISSAVE or ENCODED_SUBTITLE_PATH.
				c = readDb.rawQuery(SQL, null);
			}
			if (c != null) {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							MovieData mData = new MovieData();
							mData.setIdx(c.getLong(0));
							if (c.getString(1) != null)
								mData.setFilename(c.getString(1));
							mData.setStarttime(c.getLong(2));
							mData.setEndtime(c.getLong(3));
							mData.setFilesize(c.getLong(4));
							mData.setType(c.getInt(5));
							mData.setAddress(c.getString(6));
							mData.setOrientation(c.getInt(7));
							mData.setRecordingTime(c.getLong(8));
							mData.setSubTitle(c.getString(9));
							mData.setYoutubeVideoId(c.getString(10));
							mData.setYoutubeUploadTime(c.getLong(11));
							mData.setVideoSize(c.getString(12));
							mData.set_id(c.getInt(13));
							mData.set_path(c.getString(14));
							mData.setYoutubeUploadFailCount(c.getInt(15));

							if (c.getString(1) != null) {
								String title_str = DateFormats.formatMillis(c.getLong(2),FormatString);
								mData.setTitle(title_str);
							}

							returns.add(mData);
						} while (c.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeCursor(c);
		}
		return returns;
	}

	public List<MovieData> getUnsavedMovies() {
		// Uses the same 17-column layout as queryMovies under the filter issave=0 and type < 9,
		// with no ORDER BY, so row order is whatever SQLite yields.
		List<MovieData> returns = new ArrayList<MovieData>();
		Cursor c = null;
		try {
			openReadable();
			if (readDb.isOpen()) {
				c = readDb.query("TMOVIE", new String[] { "IDX", "FILENAME",
								"STARTTIME", "ENDTIME", "FILESIZE", "TYPE", "ADDRESS", "ORIENTATION", "RECORDING_TIME", "SUBTITLE", "YOUTUBEVIDEOID", "YOUTUBEUPLOADDATE", "RESOLUTION", "_ID", "_PATH","ENCODED_SUBTITLE_PATH", "YOUTUBEUPLOADFAILCOUNT" }, //columns
						"issave=0 and type < 9", //selection
						null, //selectionArgs
						null, //groupBy
						null, //having
						null); //orderby
			}
			if (c != null) {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							MovieData mData = new MovieData();
							mData.setIdx(c.getLong(0));
							if (c.getString(1) != null)
								mData.setFilename(c.getString(1));
							mData.setStarttime(c.getLong(2));
							mData.setEndtime(c.getLong(3));
							mData.setFilesize(c.getLong(4));
							mData.setType(c.getInt(5));
							mData.setAddress(c.getString(6));
							mData.setOrientation(c.getInt(7));
							mData.setRecordingTime(c.getLong(8));
							mData.setSubTitle(c.getString(9));
							mData.setYoutubeVideoId(c.getString(10));
							mData.setYoutubeUploadTime(c.getLong(11));
							mData.setVideoSize(c.getString(12));
							mData.set_id(c.getLong(13));
							mData.set_path(c.getString(14));
							mData.setEncoded_subtitle_path(c.getString(15));
							mData.setYoutubeUploadFailCount(c.getInt(16));
							returns.add(mData);
						} while (c.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeCursor(c);
		}
		return returns;
	}


	//FILENAME을 기준으로 동영상을 검색합니다.
	public MovieData getMovieByFilename(String filename) {
		// The filename is bound as a parameter, and only the first matching row is mapped. The
		// result is null when no row matches, readDb is not open, or any step throws.
		MovieData mData = null;
		Cursor c = null;
		try {
			openReadable();
			if (readDb.isOpen()) {
				// ISSAVE sits at index 9 in this projection, which shifts every later getter by
				// one compared with queryMovies.
				c = readDb.query("TMOVIE", new String[] { "IDX", "FILENAME",
								"STARTTIME", "ENDTIME", "FILESIZE", "TYPE",
								"ADDRESS", "ORIENTATION", "RECORDING_TIME", "ISSAVE", "SUBTITLE", "YOUTUBEVIDEOID", "YOUTUBEUPLOADDATE", "RESOLUTION", "_ID", "_PATH", "ENCODED_SUBTITLE_PATH", "YOUTUBEUPLOADFAILCOUNT" }, //선택 조건절에서 사용될 칼럼들, 주의 : 쿼리시 순서와 일치해야 한다.
						"FILENAME=?", //where문, 선택 조건 (WHERE col1=value1 AND col2=value2)
						new String[] { filename }, //selection arguments, 선택 매개변수들, selection에 필터링을 했다면 바인드 파리미터(?)로 사용된다.
						null, //groupBy, group by문, 그룹화(HAVING col1=value1 AND col2=value2)
						null, //having, having문, 그룹화된 데이터에서 조건을 설정한다.
						null //orderby, order by문, 출력문을 정렬한다. 예) ORACLE(ORDER BY col1 DESC)

				);
			}

			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					mData = new MovieData();
					mData.setIdx(c.getLong(0));
					if (c.getString(1) != null)
						mData.setFilename(c.getString(1));
					mData.setStarttime(c.getLong(2));
					mData.setEndtime(c.getLong(3));
					mData.setFilesize(c.getLong(4));
					mData.setType(c.getInt(5));
					mData.setAddress(c.getString(6));
					mData.setOrientation(c.getInt(7));
					mData.setRecordingTime(c.getLong(8));
					mData.setIsSave(c.getInt(9));
					mData.setSubTitle(c.getString(10));
					mData.setYoutubeVideoId(c.getString(11));
					mData.setYoutubeUploadTime(c.getLong(12));
					mData.setVideoSize(c.getString(13));
					mData.set_id(c.getLong(14));
					mData.set_path(c.getString(15));
					mData.setEncoded_subtitle_path(c.getString(16));
					mData.setYoutubeUploadFailCount(c.getInt(17));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeCursor(c);
		}
		return mData;
	}

	//유튜브 동영상 ID를 기준으로 동영상을 검색합니다.
	public MovieData getMovieByYoutubeVideoId(String videoId) {
		// Maps the first row whose YOUTUBEVIDEOID matches, including PHOTO_COUNT at index 18. The
		// result is null when none matches.
		MovieData mData = null;
		Cursor c = null;
		try {
			openReadable();
			if (readDb.isOpen()) {
				String sql = "SELECT A.IDX, A.FILENAME, A.STARTTIME, A.ENDTIME, A.FILESIZE, A.TYPE, A.ADDRESS, A.ORIENTATION, A.RECORDING_TIME, A.SUBTITLE, A.YOUTUBEVIDEOID, A.YOUTUBEUPLOADDATE, A.RESOLUTION, A._ID, A._PATH, A.ISSAVE, A.ENCODED_SUBTITLE_PATH, A.YOUTUBEUPLOADFAILCOUNT, (SELECT COUNT(B.STARTTIME) FROM TPHOTO B WHERE A.STARTTIME = B.STARTTIME GROUP BY B.STARTTIME) AS PHOTO_COUNT FROM TMOVIE A WHERE A.YOUTUBEVIDEOID=?";
				// String.valueOf turns a null videoId into the text "null", so the bind argument
				// passed to rawQuery is never a null reference.
				c = readDb.rawQuery(sql, new String[] {String.valueOf(videoId)});
			}
			if (c != null && c.getCount() > 0 && c.moveToFirst()) {
				mData = new MovieData();
				mData.setIdx(c.getLong(0));
				if (c.getString(1) != null)
					mData.setFilename(c.getString(1));
				mData.setStarttime(c.getLong(2));
				mData.setEndtime(c.getLong(3));
				mData.setFilesize(c.getLong(4));
				mData.setType(c.getInt(5));
				mData.setAddress(c.getString(6));
				mData.setOrientation(c.getInt(7));
				mData.setRecordingTime(c.getLong(8));
				mData.setSubTitle(c.getString(9));
				mData.setYoutubeVideoId(c.getString(10));
				mData.setYoutubeUploadTime(c.getLong(11));
				mData.setVideoSize(c.getString(12));
				mData.set_id(c.getInt(13));
				mData.set_path(c.getString(14));
				mData.setIsSave(c.getInt(15));
				mData.setEncoded_subtitle_path(c.getString(16));
				mData.setYoutubeUploadFailCount(c.getInt(17));
				mData.setPictureCount(c.getInt(18));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeCursor(c);
		}
		return mData;
	}

	//TYPE을 기준으로 동영상 리스트를 가져옵니다.
	public List<MovieData> getMoviesByType(int movie_type, String FormatString,int PageSize,int PageNo) {
		// Same projection, paging and title rule as getMoviesPage, restricted to one TYPE value
		// bound as text. Example: movie_type 2 with PageNo 1 gives the newest PageSize movies of
		// type 2.
		List<MovieData> returns = new ArrayList<MovieData>();
		Cursor c = null;
		try {
			openReadable();
			if (readDb.isOpen()) {
				String sql = "SELECT A.IDX, A.FILENAME, A.STARTTIME, A.ENDTIME, A.FILESIZE, A.TYPE, A.ADDRESS, A.ORIENTATION, A.RECORDING_TIME, A.SUBTITLE, A.YOUTUBEVIDEOID, A.YOUTUBEUPLOADDATE, A.RESOLUTION, A._ID, A._PATH, A.ISSAVE, A.ENCODED_SUBTITLE_PATH, A.YOUTUBEUPLOADFAILCOUNT, (SELECT COUNT(B.STARTTIME) FROM TPHOTO B WHERE A.STARTTIME = B.STARTTIME GROUP BY B.STARTTIME) AS PHOTO_COUNT FROM TMOVIE A WHERE A.TYPE=? ORDER BY A.IDX DESC LIMIT "+PageSize +" OFFSET "+(PageNo - 1) * PageSize;
				c = readDb.rawQuery(sql, new String[] {String.valueOf(movie_type)});
			}
			if (c != null) {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							MovieData mData = new MovieData();
							mData.setIdx(c.getLong(0));
							if (c.getString(1) != null)
								mData.setFilename(c.getString(1));
							mData.setStarttime(c.getLong(2));
							mData.setEndtime(c.getLong(3));
							mData.setFilesize(c.getLong(4));
							mData.setType(c.getInt(5));
							mData.setAddress(c.getString(6));
							mData.setOrientation(c.getInt(7));
							mData.setRecordingTime(c.getLong(8));
							mData.setSubTitle(c.getString(9));
							mData.setYoutubeVideoId(c.getString(10));
							mData.setYoutubeUploadTime(c.getLong(11));
							mData.setVideoSize(c.getString(12));
							mData.set_id(c.getInt(13));
							mData.set_path(c.getString(14));
							mData.setIsSave(c.getInt(15));
							mData.setEncoded_subtitle_path(c.getString(16));
							mData.setYoutubeUploadFailCount(c.getInt(17));
							mData.setPictureCount(c.getInt(18));

							if (c.getString(1) != null) {
								String title_str = DateFormats.formatMillis(c.getLong(2),FormatString);
								mData.setTitle(title_str);
							}

							returns.add(mData);
						} while (c.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeCursor(c);
		}
		return returns;
	}

	// 유튜브 업로드가 된 동영상인지 가져옵니다.
	public boolean isYoutubeUploaded(MovieData movieData) {
		// Returns true only when the row with movieData's IDX exists and its YOUTUBEUPLOADDATE is
		// non-zero. A missing row, a closed database or a caught exception all yield false.
		Cursor c = null;
		boolean result = false;
		try {
			openReadable();
			if (readDb.isOpen()){
				c = readDb.query("TMOVIE",new String[]{"YOUTUBEUPLOADDATE","YOUTUBEUPLOADFAILCOUNT"},"idx = " + movieData.getIdx(),null,null,null,null);
			}
			if(c.getCount() > 0 && c.moveToFirst()){
				if(c.getLong(0) != 0){
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(c);
		}

		return result;
	}
	
	public PhotoData getLatestPhoto(String FormatString) {
		// Returns the photo with the greatest SAVETIME, or null. LIMIT 1 rides inside the orderBy
		// argument, so the query returns at most one row.
		PhotoData returns = null;
		Cursor c = null;
		try {
			openReadable();
			if (readDb.isOpen()) {
				c = readDb.query("TPHOTO", new String[] { "IDX", "LOCATION_IDX",
								"FILENAME", "SAVETIME", "FILESIZE", "TYPE",
								"ADDRESS", "ISSAVE", "STARTTIME", "_ID", "_PATH" }, //columns
						null, //WHERE
						null, //WHERE value
						null, //groupBy
						null, //having
						"SAVETIME desc LIMIT 1"); //orderby
			}
			if (c != null) {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
							PhotoData pData = new PhotoData();
							returns = pData;
							pData.setIdx(c.getLong(0));
							pData.setLocationIdx(c.getLong(1));
							pData.setFilename(c.getString(2));
							pData.setSavetime(c.getLong(3));
							// The title comes from SAVETIME here, while the movie readers format
							// STARTTIME.
							String title_str = DateFormats.formatMillis(c.getLong(3),FormatString);
							pData.setTitle(title_str);
							pData.setFilesize(c.getLong(4));
							pData.setType(c.getInt(5));
							pData.setAddress(c.getString(6));
							// A photo counts as saved only when ISSAVE is exactly 1.
							pData.setSave((c.getInt(7) == 1));
							pData.setStartTime(c.getLong(8));
							pData.set_id(c.getLong(9));
							pData.set_path(c.getString(10));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On an exception it returns whatever was assigned so far, which is null or a partly
			// filled PhotoData.
			return returns;
		} finally {
			closeCursor(c);
		}
		return returns;
	}


	public List<MovieData> getRecentMovies(String FormatString,int PageSize) {
		// Unlike getMovies, this orders by STARTTIME, newest first, and the row count goes into
		// the LIMIT attached to the orderBy string.
		List<MovieData> returns = new ArrayList<MovieData>();
		Cursor c = null;
		try {
			openReadable();
			if (readDb.isOpen()) {
				c = readDb.query("TMOVIE", new String[] { "IDX", "FILENAME",
								"STARTTIME", "ENDTIME", "FILESIZE", "TYPE", "ADDRESS", "ORIENTATION", "RECORDING_TIME", "SUBTITLE", "YOUTUBEVIDEOID", "YOUTUBEUPLOADDATE", "RESOLUTION", "_ID", "_PATH","ENCODED_SUBTITLE_PATH", "YOUTUBEUPLOADFAILCOUNT" }, //columns
						null, //selection
						null, //selectionArgs
						null, //groupBy
						null, //having
						" starttime desc LIMIT "+PageSize); //orderby - 정렬
			}
			if (c != null) {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							MovieData mData = new MovieData();
							mData.setIdx(c.getLong(0));
							if (c.getString(1) != null)
								mData.setFilename(c.getString(1));
							mData.setStarttime(c.getLong(2));
							mData.setEndtime(c.getLong(3));
							mData.setFilesize(c.getLong(4));
							mData.setType(c.getInt(5));
							mData.setAddress(c.getString(6));
							mData.setOrientation(c.getInt(7));
							mData.setRecordingTime(c.getLong(8));
							mData.setSubTitle(c.getString(9));
							mData.setYoutubeVideoId(c.getString(10));
							mData.setYoutubeUploadTime(c.getLong(11));
							mData.setVideoSize(c.getString(12));
							mData.set_id(c.getLong(13));
							mData.set_path(c.getString(14));
							mData.setEncoded_subtitle_path(c.getString(15));
							mData.setYoutubeUploadFailCount(c.getInt(16));

							returns.add(mData);
						} while (c.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeCursor(c);
		}
		return returns;
	}


	public ArrayList<PhotoData> getAllPhotos(String FormatString) {
		// Groups photos by STARTTIME, so each PhotoData stands for one recording. count(IDX) at
		// index 11 is its number of photos, and the other columns come from one row of that group
		// as SQLite picks it. Example: three photos with STARTTIME 5000 give one entry with
		// pictureCount 3.
		ArrayList<PhotoData> returns = new ArrayList<PhotoData>();
		Cursor c = null;
		try {
			openReadable();
			if (readDb.isOpen()) {
				c = readDb.query("TPHOTO", new String[] { "IDX", "LOCATION_IDX",
								"FILENAME", "SAVETIME", "FILESIZE", "TYPE",
								"ADDRESS", "ISSAVE", "STARTTIME", "_ID", "_PATH","count(IDX)"}, //columns
						null, //WHERE
						null, //WHERE value
						"STARTTIME", //groupBy
						null, //having
						" type asc, savetime desc");
			}
			if (c != null) {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							PhotoData pData = new PhotoData();
							pData.setIdx(c.getLong(0));
							pData.setLocationIdx(c.getLong(1));
							pData.setFilename(c.getString(2));
							pData.setSavetime(c.getLong(3));
							String title_str = DateFormats.formatMillis(c.getLong(3),FormatString);
							pData.setTitle(title_str);
							pData.setFilesize(c.getLong(4));
							pData.setType(c.getInt(5));
							pData.setAddress(c.getString(6));
							pData.setSave((c.getInt(7) == 1));
							pData.setStartTime(c.getLong(8));
							pData.set_id(c.getLong(9));
							pData.set_path(c.getString(10));

							pData.setPictureCount(c.getInt(11));

							returns.add(pData);
						} while (c.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Photo readers return the partial list on error, while the movie readers return null.
			return returns;
		} finally {
			closeCursor(c);
		}
		return returns;
	}

	public ArrayList<PhotoData> getAllPhotosSorted(String FormatString) {
		// Lists every photo without grouping, ordered by TYPE ascending and then newest SAVETIME
		// first. The row layout matches getAllPhotos minus the count column.
		ArrayList<PhotoData> returns = new ArrayList<PhotoData>();
		Cursor c = null;
		try {
			openReadable();
			if (readDb.isOpen()) {
				c = readDb.query("TPHOTO", new String[] { "IDX", "LOCATION_IDX",
								"FILENAME", "SAVETIME", "FILESIZE", "TYPE",
								"ADDRESS", "ISSAVE", "STARTTIME", "_ID", "_PATH" }, //columns
						null, //WHERE
						null, //WHERE value
						null, //groupBy
						null, //having
						" type asc, savetime desc");
			}
			if (c != null) {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							PhotoData pData = new PhotoData();
							pData.setIdx(c.getLong(0));
							pData.setLocationIdx(c.getLong(1));
							pData.setFilename(c.getString(2));
							pData.setSavetime(c.getLong(3));
							String title_str = DateFormats.formatMillis(c.getLong(3),FormatString);
							pData.setTitle(title_str);
							pData.setFilesize(c.getLong(4));
							pData.setType(c.getInt(5));
							pData.setAddress(c.getString(6));
							pData.setSave((c.getInt(7) == 1));
							pData.setStartTime(c.getLong(8));
							pData.set_id(c.getLong(9));
							pData.set_path(c.getString(10));
							returns.add(pData);
						} while (c.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return returns;
		} finally {
			closeCursor(c);
		}
		return returns;
	}

	public ArrayList<PhotoData> getPhotosByStartTime(long StartTime, String FormatString,String Sort) {
		// Sort is used directly as the ORDER BY clause, e.g. "savetime desc", and null leaves the
		// order to SQLite.
		ArrayList<PhotoData> returns = new ArrayList<PhotoData>();
		Cursor c = null;
		try {
			openReadable();
			if (readDb.isOpen()) {
				c = readDb.query("TPHOTO", new String[] { "IDX", "LOCATION_IDX",
								"FILENAME", "SAVETIME", "FILESIZE", "TYPE",
								"ADDRESS", "ISSAVE", "STARTTIME", "_ID", "_PATH" }, //columns
						"STARTTIME=?", //WHERE
						new String[] { String.valueOf(StartTime),  }, //WHERE value
						null, //groupBy
						null, //having
						Sort);
			}
			if (c != null) {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							PhotoData pData = new PhotoData();
							pData.setIdx(c.getLong(0));
							pData.setLocationIdx(c.getLong(1));
							pData.setFilename(c.getString(2));
							pData.setSavetime(c.getLong(3));
							String title_str = DateFormats.formatMillis(c.getLong(3),FormatString);
							pData.setTitle(title_str);
							pData.setFilesize(c.getLong(4));
							pData.setType(c.getInt(5));
							pData.setAddress(c.getString(6));
							pData.setSave((c.getInt(7) == 1));
							pData.setStartTime(c.getLong(8));
							pData.set_id(c.getLong(9));
							pData.set_path(c.getString(10));
							returns.add(pData);
						} while (c.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return returns;
		} finally {
			closeCursor(c);
		}
		return returns;
	}

	//사진의 그룹을 가져오기
	public List<PhotoData> getPhotoGroups() {
		// Produces one entry per STARTTIME that carries only the photo count and the start time.
		// The other PhotoData fields stay at their defaults.
		List<PhotoData> returns = new ArrayList<PhotoData>();
		Cursor c = null;
		try {
			openReadable();
			if (readDb.isOpen()) {
				c = readDb.query("TPHOTO", new String[] { "count(IDX)", "STARTTIME"}, //columns
						null, //WHERE
						null, //WHERE value
						"STARTTIME", //groupBy
						null, //having
						" type asc, starttime desc");
			}
			if (c != null) {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							PhotoData pData = new PhotoData();
							pData.setPictureCount(c.getInt(0));
							pData.setStartTime(c.getLong(1));
							returns.add(pData);
						} while (c.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return returns;
		} finally {
			closeCursor(c);
		}
		return returns;
	}

	public int deleteAll(String tableName) {
		// Deletes every row of tableName, which is used as given, in one transaction and returns
		// the number of rows removed. The result is 0 on any caught exception.
		int result = 0;
		try {
			// If DatabaseManager returns null, the delete throws, the result stays 0, and endWrite
			// does nothing because writeDb is null.
			beginWrite();
			result = writeDb.delete(tableName, null, null);
			// Without this mark, endWrite's endTransaction would roll the delete back.
			markWriteSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endWrite();
		}
		return result;
	}

	/**
	 * Deletes the rows whose given column equals the given value.
	 *
	 * @return number of affected rows
	 */
	public int deleteByColumn(String tableName, String columnName, long idx) {
		// The condition is built as columnName=idx, e.g. ("TPHOTO", "STARTTIME", 5000) deletes
		// every photo of that recording. The return inside try still runs endWrite in finally
		// before the count reaches the caller.
		try {
			beginWrite();
			int cnt = writeDb.delete(tableName, columnName + "=" + idx,
					null);
			markWriteSuccessful();
			return cnt;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endWrite();
		}
		return 0;
	}

	/**
	 * Inserts a GPS record.
	 *
	 * @param data
	 * @return row ID of the inserted record, 0 on error
	 */
	public long insertGpsData(GpsData data) {
		// SQLiteDatabase.insert reports a failed insert as -1 without throwing, and that value is
		// returned as-is. 0 comes only from a caught exception.
		long result = 0;
		try {
			beginWrite();
			ContentValues values = new ContentValues();
			values.put("STARTTIME", data.getStarttime());
			values.put("LAT", data.getLat());
			values.put("LON", data.getLon());
			values.put("ALT", data.getAlt());
			values.put("TIME", data.getTimestamp());
			values.put("SPEED", data.getSpeed());
			values.put("ACCURACY", data.getAccuracy());
			values.put("ADDRESS", data.getAddress());
			values.put("PLAYTIME", data.getPlaytime());
			values.put("BEARING", data.getBearing());
			result = writeDb.insert("TLOCATION", null, values);
			markWriteSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			endWrite();
		}
		return result;
	}


	/**
	 * Inserts a movie record.
	 *
	 * @param data
	 * @return row ID of the inserted record, 0 on error
	 */
	public long insertMovie(MovieData data) {
		// The YouTube columns and ENCODED_SUBTITLE_PATH are left to their defaults, so a new movie
		// starts with upload date 0. It becomes an upload candidate once it lasts over 60 seconds.
		long result = 0;
		try {
			beginWrite();
			ContentValues values = new ContentValues();
			values.put("FILENAME", data.getFilename());
			values.put("STARTTIME", data.getStarttime());
			values.put("ENDTIME", data.getEndtime());
			values.put("FILESIZE", data.getFilesize());
			values.put("TYPE", data.getType());
			values.put("ISSAVE", data.getIsSave());
			values.put("ADDRESS", data.getAddress());
			values.put("ORIENTATION", data.getOrientation());
			values.put("RECORDING_TIME", data.getRecordingTime());
			values.put("RESOLUTION", data.getVideoSize());
			values.put("_ID", data.get_id());
			values.put("_PATH", data.get_path());
			values.put("SUBTITLE", data.getSubTitle());
			result = writeDb.insert("TMOVIE", null, values);
			markWriteSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			endWrite();
		}
		return result;
	}

	public int updateYoutubeStatus(MovieData movieData) {
		// The values are built before beginWrite, so nothing here can throw inside the transaction
		// before the update runs. The row is matched by IDX, so the result is 0 or 1 rows changed.
		int result = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("YOUTUBEVIDEOID", movieData.getYoutubeVideoId());
			values.put("YOUTUBEUPLOADDATE", movieData.getYoutubeUploadTime());
			values.put("YOUTUBEUPLOADFAILCOUNT", movieData.getYoutubeUploadFailCount());
			beginWrite();
			result = writeDb.update("TMOVIE", values, "IDX=" + movieData.getIdx(), null);
			markWriteSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endWrite();
		}
		return result;
	}

	public long insertPhoto(PhotoData data) {
		// ISSAVE is not written, so every new photo starts with the column default 0 and reads as
		// unsaved.
		long result = 0;
		try {
			beginWrite();
			ContentValues values = new ContentValues();
			values.put("FILENAME", data.getFilename());
			values.put("SAVETIME", data.getSavetime());
			values.put("LOCATION_IDX", data.getLocationIdx());
			values.put("FILESIZE", data.getFilesize());
			values.put("TYPE", data.getType());
            values.put("ADDRESS", data.getAddress());
            values.put("STARTTIME", data.getStartTime());
            values.put("_ID", data.get_id());
            values.put("_PATH", data.get_path());
			result = writeDb.insert("TPHOTO", null, values);
			markWriteSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			endWrite();
		}
		return result;
	}
	
	public int updateSubtitle(MovieData movieData) {
		// Writes only SUBTITLE for the row with movieData's IDX. The other columns are untouched.
		int result = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("SUBTITLE", movieData.getSubTitle());
			beginWrite();
			result = writeDb.update("TMOVIE", values, "IDX=" + movieData.getIdx(), null);
			markWriteSuccessful();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endWrite();
		}
		return result;
	}

	public int updateStringColumn(String _TABLE_NAME,
								  String IDX_COLUMN_NAME, long idx,
								  String _COLUMN_NAME, String value) {
		// Example: ("TMOVIE", "IDX", 7, "ADDRESS", "some text") updates ADDRESS on the row with
		// IDX 7. The value goes through ContentValues as a bound argument, while the table and
		// column names are inserted as given.
		int result = 0;
		try {
			ContentValues values = new ContentValues();
			values.put(_COLUMN_NAME, value);
			beginWrite();
			result = writeDb.update(_TABLE_NAME, values, IDX_COLUMN_NAME
					+ "=" + idx, null);
			markWriteSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endWrite();
		}
		return result;
	}

	public int updateByColumn(String _TABLE_NAME, String IDX_COLUMN_NAME,
							  long idx, ContentValues values) {
		// The caller owns values. An empty ContentValues makes update throw
		// IllegalArgumentException, which is caught, and the method returns 0.
		int result = 0;
		try {
			beginWrite();
			result = writeDb.update(_TABLE_NAME, values, IDX_COLUMN_NAME
					+ "=" + idx, null);
			markWriteSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endWrite();
		}
		return result;
	}

	public int clearYoutubeStatus(String VideoId) {
		// Resets every row carrying VideoId to an empty id, upload date 0 and fail count 0. Those
		// rows then pass getYoutubeUploadCandidates again for any positive WarningErrorCount.
		int result = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("YOUTUBEVIDEOID", "");
			values.put("YOUTUBEUPLOADDATE", 0);
			values.put("YOUTUBEUPLOADFAILCOUNT", 0);
			beginWrite();
			result = writeDb.update("TMOVIE", values, "YOUTUBEVIDEOID=?", new String[] { VideoId });
			markWriteSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endWrite();
		}
		return result;
	}

	public BlackboxDatabase openReadable() {
		// Returns this so calls can be chained. With a null helper, readDb keeps its previous
		// value.
		if (helper != null) {
			readDb = helper.getReadableDatabase();
		}
		return this;
	}

	public void beginWrite() {
		// Writes use DatabaseManager's database rather than helper, so closeCursor never closes
		// the write handle. beginTransaction opens an exclusive transaction.
		SQLiteDatabase database = DatabaseManager.getInstance(context).getDatabase();
		writeDb = database;
		if (database != null) {
			database.beginTransaction();
		}
	}

	public void markWriteSuccessful() {
		// The guard makes this a no-op when beginWrite got no database or no transaction is open.
		if (writeDb != null && writeDb.inTransaction()) {
		    writeDb.setTransactionSuccessful();
		}
	}

	public void endWrite() {
		// Commits if markWriteSuccessful ran and rolls back otherwise. The inTransaction check
		// avoids the IllegalStateException that endTransaction throws when no transaction is open.
		if (writeDb != null && writeDb.inTransaction()) {
			writeDb.endTransaction();
		}
	}


	// 커서와 함께 읽기용 DB와 helper도 닫습니다.
	public void closeCursor(Cursor cursor) {
		// Every read calls this from finally, even with a null cursor. Any exception while closing
		// is printed and swallowed so it cannot replace the read's result.
		try {
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			// Setting readDb back to null after closing means the next read must go through
			// openReadable again.
			if (readDb != null) {
					readDb.close();
					readDb = null;
			}
			// Closing the helper also closes the database it holds, and the next
			// getReadableDatabase call reopens the file.
			if (helper != null) {
				helper.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
