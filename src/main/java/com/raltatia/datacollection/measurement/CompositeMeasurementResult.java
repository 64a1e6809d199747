/*
 * Collects the sub-results of one composite run and writes them, with the task name, into one
 * ContentValues row. Each sub-result fills its own columns in list order, so a later one
 * overwrites an earlier one on a shared key. Lookup is by class, and putResult swaps the first
 * match in place.
 */
package com.raltatia.datacollection.measurement;

import android.content.ContentValues;

import com.raltatia.datacollection.measurement.Measurements.Phase;
import com.raltatia.datacollection.measurement.interfaces.BoundedResult;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;
import com.raltatia.datacollection.schedules.trigger.TriggerType;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of one composite run under one name, written into one row.
 */
public class CompositeMeasurementResult implements MeasurementResult, BoundedResult
{
    private final List<MeasurementResult> results;
    private String name;

    private CompositeMeasurementResult(Builder builder)
    {
        // Keeps the builder's own list rather than a copy, so putResult also changes the list the
        // builder holds.
        this.results = builder.results;
        this.name = builder.name;
    }

    /**
     * The first held result of the given class, or null.
     */
    public MeasurementResult get(Class type)
    {
        for (MeasurementResult result : results)
        {
            // isInstance also matches subclasses, so asking for a superclass returns the first
            // subclass result.
            if (type.isInstance(result))
            {
                return result;
            }
        }
        return null;
    }

    public void setTaskName(String name)
    {
        this.name = name;
    }

    /**
     * Replaces the held result of the given class, or adds it when there is none.
     */
    public void putResult(Class type, MeasurementResult result)
    {
        MeasurementResult old = get(type);
        if (old == null)
        {
            results.add(result);
        }
        else
        {
            // The old result's slot is kept, so the fill order, and with it which value wins on a
            // shared key, stays the same.
            results.set(results.indexOf(old), result);
        }
    }

    @Override
    public ContentValues fillContentValues(ContentValues values)
    {
        // NAME goes in first, so a sub-result that writes NAME overwrites it.
        values.put(ColumnSchema.Column.NAME.name(), name);
        for (MeasurementResult result : results)
        {
            result.fillContentValues(values);
        }
        return values;
    }

    @Override
    public ContentValues fillBoundedContentValues(ContentValues values, Phase phase)
    {
        values.put(ColumnSchema.Column.NAME.name(), name);
        // Every held result must be a BoundedResult, or the cast throws ClassCastException.
        for (MeasurementResult result : results)
        {
            ((BoundedResult) result).fillBoundedContentValues(values, phase);
        }
        return values;
    }

    @Override
    public TriggerType getTriggerType()
    {
        return TriggerType.EMPTY;
    }

    public static class Builder
    {
        private final List<MeasurementResult> results = new ArrayList<>();
        private String name;

        public Builder add(MeasurementResult result)
        {
            results.add(result);
            return this;
        }

        public Builder setName(String name)
        {
            this.name = name;
            return this;
        }

        public CompositeMeasurementResult build()
        {
            return new CompositeMeasurementResult(this);
        }
    }
}
