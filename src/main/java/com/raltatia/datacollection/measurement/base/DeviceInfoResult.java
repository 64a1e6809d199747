/*
 * Builds a ValueResult filled from android.os.Build at construction, and describes its four
 * columns to the database helpers through the Column enum. DbUtils turns those definitions either
 * into column text for a table or into ALTER statements for a named table.
 */
package com.raltatia.datacollection.measurement.base;

import android.os.Build;

import com.raltatia.datacollection.utils.ColumnDefinition;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.List;

/**
 * The device's Build fields, stored with speed and video rows.
 */
public class DeviceInfoResult extends ValueResult
{
    public DeviceInfoResult()
    {
        put(Column.MANUFACTURER, Build.MANUFACTURER);
        put(Column.MODEL, Build.MODEL);
        put(Column.OS_VERSION, Build.VERSION.RELEASE);
        put(Column.SDK_INT, Build.VERSION.SDK_INT);
    }

    public static List<String> getColumnDefinitions(int oldVersion, int newVersion, String tableName,
                                                    DbUtils.SuffixType content)
    {
        // Every Column value is passed, so the statements cover all four columns on tableName.
        return DbUtils.buildAlterStatements(Column.values(), tableName, content);
    }

    public static String getColumnDefinitionString(DbUtils.SuffixType content)
    {
        return DbUtils.buildColumns(Column.values(), content);
    }

    public enum Column implements ColumnDefinition
    {
        MANUFACTURER(String.class), MODEL(String.class), OS_VERSION(String.class), SDK_INT(Integer.class);

        /**
         * The Java class of the stored value, handed out through ColumnDefinition.getType so that
         * each column definition carries its value's class.
         */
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
