package com.raltatia.datacollection.measurement.interfaces;

import com.raltatia.datacollection.measurement.MeasurementTask;

/**
 * A measurement that goes on until a task stops it.
 */
public interface ContinuousMeasurement extends Measurement
{
    void stop(MeasurementTask task);

    MeasurementResult getResult();
}
