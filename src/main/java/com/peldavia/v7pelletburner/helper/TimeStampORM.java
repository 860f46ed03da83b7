package com.peldavia.v7pelletburner.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peldavia.common.logging.Logs;
import com.peldavia.model.entities.TimeStamp;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 *	Helper class that is used to store timestamps on the device
 *  in an sqlite table
 * */

public class TimeStampORM {

	/**
	 * Rows are keyed by a "name" built from the parameter index plus the minute-formatted time, so
	 * each parameter keeps at most one row per minute.
	 */
	private static final String TABLE_NAME = "timestamp";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_NAME_TYPE = "TEXT PRIMARY KEY";
	private static final String COLUMN_VALUE = "value";
	private static final String COLUMN_VALUE_TYPE = "REAL";
	private static final String COLUMN_INDEX = "ind";
	private static final String COLUMN_INDEX_TYPE = "INTEGER";
	private static final String COLUMN_TIME = "time";
	private static final String COLUMN_TIME_TYPE = "INTEGER";
	private static final String COMMA_SEP = ", ";
	
	
    /**
     * The string holds three statements; a single execSQL call on Android runs only the first, so
     * the two CREATE INDEX parts depend on how DBHelper executes it.
     */
    public static final String SQL_CREATE_TABLE =
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_NAME + " " + COLUMN_NAME_TYPE + COMMA_SEP +
                COLUMN_VALUE + " " + COLUMN_VALUE_TYPE + COMMA_SEP +
                COLUMN_INDEX + " " + COLUMN_INDEX_TYPE + COMMA_SEP +
                COLUMN_TIME + " " + COLUMN_TIME_TYPE +
                // Primary is name. But there is an indice, which is needed in order to look up
                // faster by paramater and time
                ");"
               + 
               " CREATE INDEX thetime ON " + TABLE_NAME + "(" + COLUMN_INDEX + COMMA_SEP + COLUMN_TIME + ");" +
               "CREATE INDEX thetime2 ON " + TABLE_NAME + "(" + COLUMN_TIME + ");";
               
    

    
    public static final String  SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
	
	public TimeStampORM () {
		
	}
	
	/**
	 *	Inserts a new series of fetchedValues in the sqlite database on the device
	 * */	
	public static void insertTimeStamp (Context context, Integer paramIndex, DateTime timestamp, Float value) {
		DBHelper dbHelper = new DBHelper (context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Logs.getInstance().createLog("TimestampORM -- inserting Timestamp " + timestamp.toString() + " value: " + value + " index: " + paramIndex);
		// With CONFLICT_IGNORE a second value for the same parameter and minute is dropped
		// silently and the first stored value is kept.
		db.insertWithOnConflict(TABLE_NAME, "null", timeStampToContentValues(paramIndex, timestamp, value), SQLiteDatabase.CONFLICT_IGNORE);
		db.close();
	}
	
	/**
	 * Insert multiple timestamps
	 *
	 * */
	
	public static void insertTimeStamps(Context context, Integer paramIndex, ArrayList<TimeStamp> fetchedValues) {
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// All inserts share one transaction, so either the whole list is committed or nothing is,
		// and the batch costs a single commit instead of one per row.
		db.beginTransaction();
        Logs.getInstance().createLog("TimestampORM -- inserting Timestamps -- began transaction");

		try {
			for (TimeStamp s : fetchedValues) {
				db.insertWithOnConflict(TABLE_NAME, "null", timeStampToContentValues(paramIndex, s.getTime(), (float) s.getValue()),
						SQLiteDatabase.CONFLICT_IGNORE);
			}
		// Reached only when every insert returned without throwing; endTransaction in the finally
		// block rolls back otherwise.
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
    }
	
	/**
	 * Delete all entries in the time stamp table
	 * */
	
	public static void deleteAllEntries (Context context) {
		DBHelper dbHelper = new DBHelper (context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		db.close();
	}


	/**
	 * Deletes timestamps older than the one supplied
	 * */
	
	public static void deleteTimeStampsOlderThan (Context context, DateTime oldestTime) {
		DBHelper dbHelper = new DBHelper (context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Rows exactly at oldestTime are kept because the comparison is strict.
		db.delete(TABLE_NAME, COLUMN_TIME +" < "+oldestTime.getMillis(), null);
		db.close();
	}
	
	/**
	 *	Gets the timestamps of the parameter with index paramIndex between first and last
	 *	and returns them in an arraylist, or null if there are none
	 * */	
	public static ArrayList<TimeStamp> getTimeStamps (Context context, Integer paramIndex, DateTime first, DateTime last) {
		
		DBHelper dbHelper = new DBHelper (context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Logs.getInstance().createLog("TimestampORM -- getting Timestamps in period " + first.getMillis() + " to " + last.getMillis() + " index: " + paramIndex);
		// Both time bounds are inclusive, and the values are compared as millisecond epoch
		// numbers.
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_INDEX + "='" + paramIndex
				                    + "' AND " + COLUMN_TIME + " >=  '" + first.getMillis() + "' AND " +
				                    COLUMN_TIME + " <= '" + last.getMillis() + "'", null);
		
		
		ArrayList<TimeStamp> returnSeries = new ArrayList<TimeStamp>();
		try {
			// Cursor is initially positioned before the first row, so we need to move to next
			if (cursor.getCount() > 0) {
				// The loop moves to the next row before reading and stops once the current row is
				// the last; for a count of 1 it reads exactly one row.
				do {
					cursor.moveToNext();
					returnSeries.add(cursorToTimeStamp(cursor));
				} while (!cursor.isLast());
			} else {
				Logs.getInstance().createLog("TimestampORM -- no time stamps found between" + first.toString() + " and " + last.toString());
				return null;
			}
		} finally {
    		cursor.close();
    		db.close();
		}
		
		return returnSeries;
	}
	
	/*
	 * Creates a contentvalues object which can be used to insert a timestamp into the Db
	 * */
	private static ContentValues timeStampToContentValues (Integer name, DateTime timestamp, Float value) {
		
		 // Create a new map of values, where column names are the keys
		 ContentValues values = new ContentValues();
		 // Example: index 5 at 14:07 on 3 March 2021 gives "5  03032021 1407", with two spaces
		 // because the pattern itself begins with a space.
		 values.put(COLUMN_NAME, name.toString() + " "  + timeToString(timestamp));
		 values.put(COLUMN_INDEX, name);
		 values.put(COLUMN_TIME, timestamp.getMillis());
		 values.put(COLUMN_VALUE, value);
		 
		 return values;
		
	}
	
	/*
	 * Builds a string in the following format: " ddMMyyyy HHmm" (with a leading space)
	 * This is needed in order to make the primary key coherent
	 * */
	private static String timeToString (DateTime time) {
		// Seconds are not in the pattern, so two times within the same minute produce the same
		// key.
		return time.toString(DateTimeFormat.forPattern(" ddMMyyyy HHmm"));
	}
	
	private static TimeStamp cursorToTimeStamp (Cursor cursor) {
		// Might be possible to make this more elegant, have custom getters for cursor?
		Float value = cursor.getFloat(cursor.getColumnIndex(COLUMN_VALUE));
		Integer index = cursor.getInt(cursor.getColumnIndex(COLUMN_INDEX));
		long millis = cursor.getLong(cursor.getColumnIndex(COLUMN_TIME));
		
		// The stored millis are rebuilt in the device's default time zone.
		DateTime time = new DateTime (millis);
		
		TimeStamp t = new TimeStamp(index,time,value.floatValue());
		return t;
	}
}
