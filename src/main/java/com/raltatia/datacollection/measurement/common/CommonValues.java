/*
 * Supplies the two columns that stored rows share: the app package and the save time.
 * putCommonValues adds their values to a row, and the two definition methods turn the same columns
 * into schema text through DbUtils.
 */
package com.raltatia.datacollection.measurement.common;

import android.content.ContentValues;

import com.raltatia.datacollection.DataCollection;
import com.raltatia.datacollection.utils.ColumnDefinition;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.List;

/**
 * The values every stored row carries: the host app and when the row was saved.
 */
public class CommonValues
{
    public static ContentValues putCommonValues(ContentValues values)
    {
        values.put(Column.APP_PACKAGE.name(), DataCollection.appContext.getPackageName());
        // Taken when the row is built, so it can differ from any measurement time the row also
        // holds.
        values.put(Column.SAVED_AT.name(), System.currentTimeMillis());
        return values;
    }

    public static List<String> getColumnDefinitions(int oldVersion, int newVersion, String tableName,
                                                    DbUtils.SuffixType content)
    {
        // The alter statements always cover both columns and are built without suffixes, whatever
        // content is passed.
        return DbUtils.buildAlterStatements(Column.values(), tableName, DbUtils.SuffixType.NO_SESSION_SUFFIXES);
    }

    /**
     * Common values are never suffixed: a row has them once, whatever its content.
     */
    public static String getColumnDefinitionString(DbUtils.SuffixType content)
    {
        return DbUtils.buildColumns(Column.values(), DbUtils.SuffixType.NO_SESSION_SUFFIXES);
    }

    public enum Column implements ColumnDefinition
    {
        /**
         * Column names are the constant names, since putCommonValues writes them via name().
         */
        APP_PACKAGE(String.class), SAVED_AT(Long.class);

        final Class type;

        Column(Class type)
        {
            this.type = type;
        }

        @Override
        public Class getType()
        {
            return type;
        }
    }
}
