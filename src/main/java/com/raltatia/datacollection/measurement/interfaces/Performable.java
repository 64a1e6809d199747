package com.raltatia.datacollection.measurement.interfaces;

/**
 * A measurement that a host can perform on its own and read a result from.
 */
public interface Performable extends SingleMeasurement
{
}
