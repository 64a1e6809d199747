package com.raltatia.datacollection.measurement.interfaces;

/**
 * A measurement with one latest result, null until it has one.
 */
public interface SingleMeasurement extends Measurement
{
    MeasurementResult getResult();
}
