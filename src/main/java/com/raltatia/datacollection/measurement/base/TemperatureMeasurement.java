/*
 * Binds SensorMeasurement to the ambient temperature sensor and stores its reading in the
 * TEMPERATURE column under type TEMPERATURE.
 */
package com.raltatia.datacollection.measurement.base;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurement.Measurements.MeasurementType;

/**
 * Ambient air temperature in degrees Celsius.
 */
public class TemperatureMeasurement extends SensorMeasurement
{
    public TemperatureMeasurement()
    {
        super(MeasurementType.TEMPERATURE, Sensor.TYPE_AMBIENT_TEMPERATURE, ValueColumn.TEMPERATURE);
    }
}
