/*
 * Binds SensorMeasurement to the light sensor and stores its lux reading in the LIGHT column under
 * type LIGHT.
 */
package com.raltatia.datacollection.measurement.base;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurement.Measurements.MeasurementType;

/**
 * Ambient light in lux.
 */
public class LightMeasurement extends SensorMeasurement
{
    public LightMeasurement()
    {
        super(MeasurementType.LIGHT, Sensor.TYPE_LIGHT, ValueColumn.LIGHT);
    }
}
