/*
 * Reads the sticky battery intent through BatteryMeasurement.batteryIntent and records whether any
 * power source is plugged in, tagged POWER_ON_OFF.
 */
package com.raltatia.datacollection.measurement.base;

import android.content.Intent;
import android.os.BatteryManager;

import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;

/**
 * Whether a charger is plugged in.
 */
public class PowerOnOffMeasurement extends ValueMeasurement
{
    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        Intent battery = BatteryMeasurement.batteryIntent();
        // EXTRA_PLUGGED is 0 on battery and a nonzero AC, USB or wireless flag when plugged, so
        // any source counts as connected. A missing intent gives no result.
        return battery == null ? null
                : new ValueResult().put(ValueColumn.POWER_CONNECTED, battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.POWER_ON_OFF;
    }
}
