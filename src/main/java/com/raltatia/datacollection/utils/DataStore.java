/*
 * Gives access to the SQLite database behind a store, as DbUtils.afterRowsDeleted uses.
 */
package com.raltatia.datacollection.utils;

import android.database.sqlite.SQLiteDatabase;

public interface DataStore
{
    SQLiteDatabase getDatabase();
}
