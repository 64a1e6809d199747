/*
 * Opens the measurements SQLite file once, on first getInstance, and hands out its single writable
 * handle. All three tables share an _id key and the common columns; the composite and session
 * tables add the composite columns, the session table with session suffixes, while the scan table
 * adds the Wi-Fi scan columns. save writes one composite result per row, and any schema version
 * change drops and recreates all three tables.
 */
package com.raltatia.datacollection.measurement;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.DataCollection;
import com.raltatia.datacollection.measurement.base.WifiScanningMeasurement;
import com.raltatia.datacollection.measurement.common.CommonValues;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;
import com.raltatia.datacollection.utils.DbUtils;

/**
 * One SQLite file holding the composite rows, the Wi-Fi scan rows and the session rows, so that
 * the scan rows can be joined to the composite rows by TIME.
 */
public class MeasurementDatabase implements com.raltatia.datacollection.measurement.interfaces.MeasurementDatabase
{
    public static final String COMPOSITE_TABLE = "composite_measurements";
    public static final String WIFI_SCAN_TABLE = "wifi_scan";
    public static final String SESSION_TABLE = "core_session";
    private static MeasurementDatabase instance;
    /**
     * Opened in the constructor, so DataCollection.appContext must be set before the first
     * getInstance.
     */
    private final SQLiteDatabase database;

    private MeasurementDatabase()
    {
        database = new DbHelper(DataCollection.appContext).getWritableDatabase();
    }

    public static synchronized MeasurementDatabase getInstance()
    {
        if (instance == null)
        {
            instance = new MeasurementDatabase();
        }
        return instance;
    }

    @Override
    public SQLiteDatabase getDatabase()
    {
        return database;
    }

    public void save(MeasurementResult result)
    {
        // Common values go in first, so a result column with the same key overrides them.
        ContentValues values = result.fillContentValues(CommonValues.putCommonValues(new ContentValues()));
        database.insert(COMPOSITE_TABLE, null, values);
    }

    /**
     * Deletes the composite rows with _id from start to end, both included.
     */
    public void deleteRange(SQLiteDatabase db, int start, int end)
    {
        // Example: start 3, end 5 deletes _id 3, 4 and 5; a start above the end deletes nothing.
        db.delete(COMPOSITE_TABLE, "_id>=? and _id<=?",
                new String[]{String.valueOf(start), String.valueOf(end)});
    }

    private static class DbHelper extends SQLiteOpenHelper
    {
        DbHelper(Context context)
        {
            super(context, "measurements", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Left open with a trailing comma, so each create statement appends its own columns
            // and the closing parenthesis.
            String common = "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + CommonValues.getColumnDefinitionString(DbUtils.SuffixType.NO_SESSION_SUFFIXES) + ",";
            DbUtils.execSql(db, "create table " + COMPOSITE_TABLE + " " + common
                    + CommonColumns.getColumnDefinitionString(DbUtils.SuffixType.NO_SESSION_SUFFIXES) + ")");
            DbUtils.execSql(db, "create table " + WIFI_SCAN_TABLE + " " + common
                    + DbUtils.buildColumns(WifiScanningMeasurement.Column.values(), DbUtils.SuffixType.NO_SESSION_SUFFIXES) + ")");
            DbUtils.execSql(db, "create table " + SESSION_TABLE + " " + common
                    + CommonColumns.getColumnDefinitionString(DbUtils.SuffixType.SESSION_SUFFIXES) + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            for (String table : new String[]{COMPOSITE_TABLE, WIFI_SCAN_TABLE, SESSION_TABLE})
            {
                // All rows in the three tables are lost on any version change; onCreate then
                // rebuilds them empty.
                DbUtils.execSql(db, "drop table if exists " + table);
            }
            onCreate(db);
        }
    }
}
