/*
 * Binds SensorMeasurement to the relative-humidity sensor and stores its first event value in the
 * HUMIDITY column under type HUMIDITY.
 */
package com.raltatia.datacollection.measurement.base;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurement.Measurements.MeasurementType;

/**
 * Relative ambient humidity in percent.
 */
public class HumidityMeasurement extends SensorMeasurement
{
    public HumidityMeasurement()
    {
        super(MeasurementType.HUMIDITY, Sensor.TYPE_RELATIVE_HUMIDITY, ValueColumn.HUMIDITY);
    }
}
