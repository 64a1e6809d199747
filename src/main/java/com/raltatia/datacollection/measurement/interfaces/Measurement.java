package com.raltatia.datacollection.measurement.interfaces;

/**
 * A measurement that needs some milliseconds after perform before its result is ready.
 */
public interface Measurement extends TypedMeasurement
{
    int getTimeRequired();
}
