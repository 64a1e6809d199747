/*
 * Replaces SensorMeasurement's continuous listener with a one-shot trigger request. The result
 * starts as false and becomes true if the trigger fires before the finish timer cancels the
 * request.
 */
package com.raltatia.datacollection.measurement.base;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;

import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;

/**
 * Whether the significant-motion trigger sensor fired while the measurement listened.
 */
public class SignificantMotionMeasurement extends SensorMeasurement
{
    private final TriggerEventListener trigger = new TriggerEventListener()
    {
        @Override
        public void onTrigger(TriggerEvent event)
        {
            // A trigger sensor disarms itself after firing, so this runs at most once per request.
            result = new ValueResult().put(column, true);
        }
    };

    public SignificantMotionMeasurement()
    {
        super(MeasurementType.SIGNIFICANT_MOTION, Sensor.TYPE_SIGNIFICANT_MOTION, ValueColumn.SIGNIFICANT_MOTION);
    }

    @Override
    protected MeasurementResult startListening(SensorManager manager, Sensor sensor)
    {
        manager.requestTriggerSensor(trigger, sensor);
        // Returned as the result before any event, so a window without motion records false
        // instead of leaving no result.
        return new ValueResult().put(column, false);
    }

    @Override
    protected void stopListening(SensorManager manager)
    {
        // A null sensor cancels this listener's request on every trigger sensor.
        manager.cancelTriggerSensor(trigger, null);
    }
}
