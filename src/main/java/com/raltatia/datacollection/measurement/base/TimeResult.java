/*
 * Holds one time under the TIME column and reads it back unboxed.
 */
package com.raltatia.datacollection.measurement.base;

public class TimeResult extends ValueResult
{
    public TimeResult(long time)
    {
        put(ValueColumn.TIME, time);
    }

    public long getTime()
    {
        return (Long) values.get(ValueColumn.TIME);
    }
}
