/*
 * Defines the four columns of a video playback result and turns them, through DbUtils, into a
 * column list for creating the table or into add-column statements for upgrading it.
 */
package com.raltatia.datacollection.measurement.videotest;

import com.raltatia.datacollection.measurement.base.ValueResult;
import com.raltatia.datacollection.utils.ColumnDefinition;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.List;

/**
 * What one video playback measured: its URL, start delay (ms), seconds played and stalls.
 */
public class VideoTestResult extends ValueResult {

    /**
     * The two versions play no part here: every column gets its own alter statement, whatever
     * versions are passed.
     */
    public static List<String> getColumnDefinitions(int oldVersion, int newVersion, String tableName,
                                                    DbUtils.SuffixType content) {
        return DbUtils.buildAlterStatements(Column.values(), tableName, content);
    }

    public static String getColumnDefinitionString(DbUtils.SuffixType content) {
        return DbUtils.buildColumns(Column.values(), content);
    }

    /**
     * Each constant's name is its column name through ColumnDefinition's default getName, and its
     * class picks the SQL type: String gives TEXT, while Long and Integer give INTEGER.
     */
    public enum Column implements ColumnDefinition {
        VIDEO_URL(String.class), START_DELAY(Long.class), SECONDS_PLAYED(Integer.class), STALL_COUNT(Integer.class);

        final Class type;

        Column(Class type) {
            this.type = type;
        }

        @Override
        public Class getType() {
            return type;
        }
    }
}
