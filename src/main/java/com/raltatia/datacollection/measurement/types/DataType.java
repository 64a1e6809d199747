package com.raltatia.datacollection.measurement.types;

/**
 * The kind of data a measurement produces.
 */
public enum DataType
{
    MEASUREMENT
}
