/*
 * Holds a speed test's three figures as ValueResult columns, so they are written like any other
 * result. Also gives DbUtils these columns to build schema text for a given suffix type.
 */
package com.raltatia.datacollection.measurement.speedtest;

import com.raltatia.datacollection.measurement.base.ValueResult;
import com.raltatia.datacollection.utils.ColumnDefinition;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.List;

/**
 * The latency and the download and upload rates of one speed test; a leg that failed stays empty.
 */
public class SpeedTestResult extends ValueResult
{
    /**
     * A failed leg arrives as null and is stored as a null value that keeps its column in the map:
     * for example, latency 40 with both rates null still puts three entries.
     */
    public SpeedTestResult(Long latencyMs, Double downloadKbps, Double uploadKbps)
    {
        put(Column.LATENCY_MS, latencyMs);
        put(Column.DOWNLOAD_KBPS, downloadKbps);
        put(Column.UPLOAD_KBPS, uploadKbps);
    }

    public static List<String> getColumnDefinitions(int oldVersion, int newVersion, String tableName,
                                                    DbUtils.SuffixType content)
    {
        // The given suffix type is passed through, whereas CommonValues always uses
        // NO_SESSION_SUFFIXES.
        return DbUtils.buildAlterStatements(Column.values(), tableName, content);
    }

    public static String getColumnDefinitionString(DbUtils.SuffixType content)
    {
        return DbUtils.buildColumns(Column.values(), content);
    }

    public enum Column implements ColumnDefinition
    {
        LATENCY_MS(Long.class), DOWNLOAD_KBPS(Double.class), UPLOAD_KBPS(Double.class);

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
