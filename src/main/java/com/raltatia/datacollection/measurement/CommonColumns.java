/*
 * Builds the column list shared by the composite and session tables: ColumnSchema's columns
 * followed by ValueColumn's composite columns, either joined by commas for a create statement or
 * as one alter statement per column for an upgrade.
 */
package com.raltatia.datacollection.measurement;

import com.raltatia.datacollection.measurement.base.ValueColumn;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a composite record: ColumnSchema's and those of every composite sub-result.
 */
public class CommonColumns
{
    public static List<String> getColumnDefinitions(int oldVersion, int newVersion, String tableName,
                                                    DbUtils.SuffixType content)
    {
        List<String> list = new ArrayList<>();
        // Splits on commas, so no single ColumnSchema column definition may contain a comma
        // itself.
        for (String column : ColumnSchema.toSqlColumns(content).split(","))
        {
            list.add("alter table " + tableName + " add column " + column);
        }
        list.addAll(DbUtils.buildAlterStatements(ValueColumn.compositeColumns(), tableName, content));
        return list;
    }

    public static String getColumnDefinitionString(DbUtils.SuffixType content)
    {
        return ColumnSchema.toSqlColumns(content) + ","
                + DbUtils.buildColumns(ValueColumn.compositeColumns(), content);
    }
}
