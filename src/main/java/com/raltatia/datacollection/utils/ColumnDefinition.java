package com.raltatia.datacollection.utils;

/**
 * A database column: its name, its Java value type and its length. An enum constant's name is
 * its column's name unless it says otherwise.
 */
public interface ColumnDefinition
{
    default String getName()
    {
        return toString();
    }

    Class getType();

    default int getLength()
    {
        return 3000000;
    }
}
