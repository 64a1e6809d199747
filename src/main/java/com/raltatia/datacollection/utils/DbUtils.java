package com.raltatia.datacollection.utils;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.raltatia.datacollection.measurement.Measurements.Phase;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds column SQL from ColumnDefinitions and runs statements.
 */
public class DbUtils
{
    /**
     * Whether a column stands once, unsuffixed, or twice, once per session phase.
     */
    public enum SuffixType
    {
        NO_SESSION_SUFFIXES, SESSION_SUFFIXES
    }

    /**
     * Comma-separated "NAME TYPE" pairs; with session suffixes each column stands once per phase.
     */
    public static String buildColumns(ColumnDefinition[] columns, SuffixType content)
    {
        StringBuilder sb = new StringBuilder();
        for (String name : columnNames(columns, content))
        {
            sb.append(sb.length() == 0 ? "" : ",").append(name);
        }
        return sb.toString();
    }

    /**
     * One "alter table ... add column" statement per column, for upgrading an existing table.
     */
    public static List<String> buildAlterStatements(ColumnDefinition[] columns, String tableName,
                                                    SuffixType content)
    {
        List<String> sqls = new ArrayList<>();
        for (String name : columnNames(columns, content))
        {
            sqls.add("alter table " + tableName + " add column " + name);
        }
        return sqls;
    }

    private static List<String> columnNames(ColumnDefinition[] columns, SuffixType content)
    {
        List<String> names = new ArrayList<>();
        for (ColumnDefinition column : columns)
        {
            String type = sqlType(column.getType());
            if (content == SuffixType.SESSION_SUFFIXES)
            {
                for (Phase phase : Phase.values())
                {
                    names.add(column.getName() + phase.getSuffix() + " " + type);
                }
            }
            else
            {
                names.add(column.getName() + " " + type);
            }
        }
        return names;
    }

    private static String sqlType(Class type)
    {
        if (type == Float.class || type == Double.class)
        {
            return "REAL";
        }
        return type == String.class ? "TEXT" : "INTEGER";
    }

    /**
     * Puts a value of any column type into a row.
     */
    public static void putValue(ContentValues values, String key, Object value)
    {
        if (value == null) values.putNull(key);
        else if (value instanceof Boolean) values.put(key, (Boolean) value);
        else if (value instanceof Integer) values.put(key, (Integer) value);
        else if (value instanceof Long) values.put(key, (Long) value);
        else if (value instanceof Float) values.put(key, (Float) value);
        else if (value instanceof Double) values.put(key, (Double) value);
        else values.put(key, value.toString());
    }

    public static void execSql(SQLiteDatabase db, String sql)
    {
        Logger.log("DbUtils", "execSql ", sql);
        db.execSQL(sql);
    }

    /**
     * Once a table is empty its _id sequence starts again from 1.
     */
    public static void afterRowsDeleted(DataStore store, String tableName)
    {
        SQLiteDatabase db = store.getDatabase();
        if (DatabaseUtils.queryNumEntries(db, tableName) == 0)
        {
            db.delete("sqlite_sequence", "name=?", new String[]{tableName});
        }
    }
}
