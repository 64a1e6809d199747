package com.raltatia.datacollection.measurement.interfaces;

import android.database.Cursor;

import com.raltatia.datacollection.utils.DataStore;

/**
 * A measurement whose rows are kept in a table and can be read and deleted by _id range.
 */
public interface Storable
{
    DataStore getDataStore();

    String getTableName();

    Cursor getCursor();

    void deleteRows(int from, int to);
}
