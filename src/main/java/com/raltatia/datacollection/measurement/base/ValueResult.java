/*
 * Collects column-to-value pairs and copies them into ContentValues, either under the plain column
 * names or with a phase suffix appended. Subclasses fill the map through put in their
 * constructors. Both fill methods go through fill and DbUtils.putValue.
 */
package com.raltatia.datacollection.measurement.base;

import android.content.ContentValues;

import com.raltatia.datacollection.measurement.Measurements.Phase;
import com.raltatia.datacollection.measurement.interfaces.BoundedResult;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;
import com.raltatia.datacollection.schedules.trigger.TriggerType;
import com.raltatia.datacollection.utils.ColumnDefinition;
import com.raltatia.datacollection.utils.DbUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A result that is a few column values, written into a row as they are, or with a phase's suffix.
 */
public class ValueResult implements MeasurementResult, BoundedResult
{
    /**
     * Insertion-ordered, so values are written in the order they were put; putting a column again
     * replaces its value but keeps its first position.
     */
    protected final Map<ColumnDefinition, Object> values = new LinkedHashMap<>();

    /**
     * Returns this so calls can chain, as the Wi-Fi measurements do.
     */
    public ValueResult put(ColumnDefinition column, Object value)
    {
        values.put(column, value);
        return this;
    }

    @Override
    public ContentValues fillContentValues(ContentValues contentValues)
    {
        return fill(contentValues, "");
    }

    @Override
    public ContentValues fillBoundedContentValues(ContentValues contentValues, Phase phase)
    {
        return fill(contentValues, phase.getSuffix());
    }

    private ContentValues fill(ContentValues contentValues, String suffix)
    {
        for (Map.Entry<ColumnDefinition, Object> entry : values.entrySet())
        {
            // The key's name plus the suffix forms the column name; the empty suffix used by
            // fillContentValues leaves the name unchanged.
            DbUtils.putValue(contentValues, entry.getKey().getName() + suffix, entry.getValue());
        }
        return contentValues;
    }

    @Override
    public TriggerType getTriggerType()
    {
        return TriggerType.EMPTY;
    }
}
