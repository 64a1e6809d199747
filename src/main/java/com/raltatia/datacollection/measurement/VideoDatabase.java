/*
 * Owns the SQLite database that holds the video table and inserts video routine rows into it.
 * getInstance lazily builds the singleton and opens a writable database under a class lock. The
 * helper creates the table from common-value and VideoRoutine columns, adds columns on upgrade,
 * and rebuilds the table on downgrade or on a failed upgrade.
 */
package com.raltatia.datacollection.measurement;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.DataCollection;
import com.raltatia.datacollection.measurement.common.CommonValues;
import com.raltatia.datacollection.measurement.interfaces.MeasurementDatabase;
import com.raltatia.datacollection.utils.DbUtils;
import com.raltatia.datacollection.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class VideoDatabase implements MeasurementDatabase {
    private static VideoDatabase instance = null;
    /**
     * Static and shared by all callers; getInstance opens it once and getDatabase returns it.
     */
    private static SQLiteDatabase database = null;
    private static VideoDbHelper dbHelper;

    private VideoDatabase() {
        // Builds only the helper; getInstance opens the database afterwards.
        dbHelper = new VideoDbHelper(DataCollection.appContext);
    }

    public static VideoDatabase getInstance() {
        // The outer check skips the lock once both are set; the inner checks keep two threads from
        // making two instances or opening the database twice.
        if(instance == null || database == null) {
            synchronized (VideoDatabase.class) {
                if (instance == null) {
                    instance = new VideoDatabase();
                }

                if(database == null) {
                    database = dbHelper.getWritableDatabase();
                }
            }
        }

        return instance;
    }

    private static List<String> createStatements() {
        List<String> sqls = new ArrayList<>();
        // One table with an autoincrement _id, followed by the common-value columns and the
        // VideoRoutine columns, both without session suffixes.
        sqls.add("create table video (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                CommonValues.getColumnDefinitionString(DbUtils.SuffixType.NO_SESSION_SUFFIXES) + "," +
                VideoRoutine.getColumnDefinitionString(DbUtils.SuffixType.NO_SESSION_SUFFIXES) + " )");
        return sqls;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    public VideoDatabase saveMeasurement(VideoRoutine m) {

        ContentValues values = new ContentValues();

        // Common values go in first and the routine's values after them, so a routine key with the
        // same name overwrites the common one.
        values = CommonValues.putCommonValues(values);

        Logger.log("CoreVideoDatabase", "Measurement class " + m.getClass().getSimpleName());

        values = m.fillContentValues(values);

        // Android's insert reports failure by returning -1 rather than throwing; this method
        // returns this either way.
        database.insert("video", null,  values);
        return this;
    }


    private static class VideoDbHelper extends SQLiteOpenHelper {

        VideoDbHelper(Context context) {
            // The database file is named video and has schema version 3027000; a different stored
            // version leads to onUpgrade or onDowngrade.
            super(context, "video", null, 3027000);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for(String sql : createStatements()) {
                DbUtils.execSql(db, sql);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade drops the table with all its rows and recreates it empty.
            DbUtils.execSql(db, "drop table video");
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // Gathers the column statements from VideoRoutine and CommonValues for this
                // version change, then runs each one.
                List<String> columns = VideoRoutine.getColumnDefinitions(newVersion, oldVersion,
                        "video", DbUtils.SuffixType.NO_SESSION_SUFFIXES);
                columns.addAll(CommonValues.getColumnDefinitions(newVersion, oldVersion,
                        "video", DbUtils.SuffixType.NO_SESSION_SUFFIXES));

                for(String sql:columns){
                    db.execSQL(sql);
                }
            }
            catch (SQLException e) {
                Logger.log("CoreVideoDatabase", e, "SQL exception caught.");
                DbUtils.execSql(db, "drop table video");
                onCreate(db);
            }
        }
    }
}
