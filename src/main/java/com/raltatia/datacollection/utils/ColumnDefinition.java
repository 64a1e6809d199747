package com.raltatia.datacollection.utils;

/**
 * A database column: its name, its Java value type and its length.
 */
public interface ColumnDefinition
{
    String getName();

    Class getType();

    int getLength();
}
