/*
 * Produces the TIME value for a task; it is read at once, so the inherited zero time requirement
 * fires the callbacks right after perform.
 */
package com.raltatia.datacollection.measurement.base;

import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;

/**
 * The task's timestamp when it has one, else the current time.
 */
public class TimeMeasurement extends ValueMeasurement
{
    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        // A timestamp of -1 means the task has none: for example, 5000 is kept as is, while -1
        // becomes the current wall-clock time.
        return new TimeResult(task.getTimestamp() != -1 ? task.getTimestamp() : System.currentTimeMillis());
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.TIME;
    }
}
