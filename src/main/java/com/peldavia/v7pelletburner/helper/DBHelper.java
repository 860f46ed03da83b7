package com.peldavia.v7pelletburner.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database that TimeStampORM stores the chart timestamps in.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "timestamps.db";
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * execSQL runs a single statement, so the table and its two indices are run one by one.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : TimeStampORM.SQL_CREATE_TABLE.split(";")) {
            db.execSQL(statement);
        }
    }

    /**
     * The stored timestamps are only a cache, so an upgrade starts with an empty table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(TimeStampORM.SQL_DROP_TABLE);
        onCreate(db);
    }
}
