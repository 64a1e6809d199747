/*
 * Binds SensorMeasurement to the barometer and stores its pressure reading in the PRESSURE column
 * under type PRESSURE.
 */
package com.raltatia.datacollection.measurement.base;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurement.Measurements.MeasurementType;

/**
 * Air pressure in hPa, from the barometer.
 */
public class PressureMeasurement extends SensorMeasurement
{
    public PressureMeasurement()
    {
        super(MeasurementType.PRESSURE, Sensor.TYPE_PRESSURE, ValueColumn.PRESSURE);
    }
}
