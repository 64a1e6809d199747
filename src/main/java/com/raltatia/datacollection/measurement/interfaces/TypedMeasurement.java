package com.raltatia.datacollection.measurement.interfaces;

import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;

/**
 * Something that can be performed for a task and names its MeasurementType.
 */
public interface TypedMeasurement
{
    MeasurementType getType();

    void perform(MeasurementTask task);
}
