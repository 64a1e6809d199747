package com.raltatia.datacollection.measurement.interfaces;

/**
 * Marks a measurement that stores many rows per run instead of one result.
 */
public interface ScanMeasurement
{
}
