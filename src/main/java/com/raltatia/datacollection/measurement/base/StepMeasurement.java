package com.raltatia.datacollection.measurement.base;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurement.Measurements.MeasurementType;

/**
 * The steps counted since the device booted, from the step counter; a step occurred between two
 * results when their counts differ.
 */
public class StepMeasurement extends SensorMeasurement
{
    public StepMeasurement()
    {
        super(MeasurementType.STEP_OCCURRED, Sensor.TYPE_STEP_COUNTER, ValueColumn.STEPS);
    }
}
