package com.raltatia.datacollection.measurement.base;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurement.Measurements.MeasurementType;

/**
 * Distance in cm to an object in front of the screen.
 */
public class ProximityMeasurement extends SensorMeasurement
{
    public ProximityMeasurement()
    {
        super(MeasurementType.PROXIMITY, Sensor.TYPE_PROXIMITY, ValueColumn.PROXIMITY);
    }
}
