/*
 * Opens the speed SQLite database once, on first getInstance, and keeps the one writable handle
 * that saveMeasurement inserts into. Its single table has an _id key, the common columns and
 * SpeedRoutine's columns.
 */
package com.raltatia.datacollection.measurement;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.DataCollection;
import com.raltatia.datacollection.measurement.common.CommonValues;
import com.raltatia.datacollection.measurement.interfaces.MeasurementDatabase;
import com.raltatia.datacollection.utils.DbUtils;

/**
 * A single shared handle to the "speed" SQLite database, shaped like VideoDatabase.
 */
public class SpeedDatabase implements MeasurementDatabase
{
    private static SpeedDatabase instance;
    private final SQLiteDatabase database;

    private SpeedDatabase()
    {
        // DataCollection.appContext must be set before the first getInstance, since the helper
        // needs it here.
        database = new SpeedDbHelper(DataCollection.appContext).getWritableDatabase();
    }

    public static synchronized SpeedDatabase getInstance()
    {
        if (instance == null)
        {
            instance = new SpeedDatabase();
        }
        return instance;
    }

    @Override
    public SQLiteDatabase getDatabase()
    {
        return database;
    }

    public SpeedDatabase saveMeasurement(SpeedRoutine m)
    {
        ContentValues values = CommonValues.putCommonValues(new ContentValues());
        // Common values are filled first, so SpeedRoutine's own values override any same-named
        // key.
        database.insert("speed", null, m.fillContentValues(values));
        // Returns this so that several saves can be chained.
        return this;
    }

    private static class SpeedDbHelper extends SQLiteOpenHelper
    {
        SpeedDbHelper(Context context)
        {
            super(context, "speed", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            DbUtils.execSql(db, "create table speed (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + CommonValues.getColumnDefinitionString(DbUtils.SuffixType.NO_SESSION_SUFFIXES) + ","
                    + SpeedRoutine.getColumnDefinitionString(DbUtils.SuffixType.NO_SESSION_SUFFIXES) + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Any version change discards every stored speed row before the table is recreated.
            DbUtils.execSql(db, "drop table speed");
            onCreate(db);
        }
    }
}
