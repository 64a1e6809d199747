/*
 * Builds the SQL column list for the session-level columns by passing entries of the Column enum
 * to DbUtils.buildColumns. The requested suffix type decides which entries are passed and which
 * suffix type goes with them.
 */
package com.raltatia.datacollection.measurement;

import com.raltatia.datacollection.utils.ColumnDefinition;
import com.raltatia.datacollection.utils.DbUtils;

public class ColumnSchema {

    // Without session suffixes only NAME is defined, otherwise all columns without suffixes
    public static String toSqlColumns(DbUtils.SuffixType content) {
        return content == DbUtils.SuffixType.NO_SESSION_SUFFIXES ?
                DbUtils.buildColumns(new ColumnDefinition[]{Column.NAME}, content) :
                DbUtils.buildColumns(Column.values(), DbUtils.SuffixType.NO_SESSION_SUFFIXES);
    }

    /**
     * Each constant is one column named after the constant itself, with the length and Java type
     * that DbUtils reads through ColumnDefinition.
     */
    public enum Column implements ColumnDefinition {

        NAME(3000000, String.class),
        SESSION_INTERRUPTED(3000000, Boolean.class);

        final Class type;
        final int length;

        @Override
        public String getName() {
            return name(); }
        @Override
        public Class getType() {
            return type; }
        @Override
        public int getLength() {
            return length; }

        Column(int length, Class type) {
            this.type = type;
            this.length = length;
        }

    }

}
