package com.raltatia.datacollection.measurement.interfaces;

import android.content.ContentValues;

import com.raltatia.datacollection.schedules.trigger.TriggerType;

/**
 * A result that writes itself into a database row.
 */
public interface MeasurementResult
{
    ContentValues fillContentValues(ContentValues values);

    TriggerType getTriggerType();
}
