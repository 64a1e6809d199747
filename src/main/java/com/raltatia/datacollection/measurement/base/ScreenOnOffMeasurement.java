/*
 * Stores PowerManager.isInteractive as SCREEN_ON, tagged SCREEN_ON_OFF.
 */
package com.raltatia.datacollection.measurement.base;

import android.content.Context;
import android.os.PowerManager;

import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;

/**
 * Whether the screen is on, that is, the device is interactive.
 */
public class ScreenOnOffMeasurement extends ValueMeasurement
{
    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        PowerManager power = service(Context.POWER_SERVICE);
        // The value is a snapshot taken when read runs; no broadcast is watched, so on and off
        // changes between runs are not recorded.
        return new ValueResult().put(ValueColumn.SCREEN_ON, power.isInteractive());
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.SCREEN_ON_OFF;
    }
}
