package com.raltatia.datacollection.measurement.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.raltatia.datacollection.DataCollection;
import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;

/**
 * The battery level in percent and whether it is charging, from the sticky battery broadcast.
 * It also serves CHECK_BATTERY_LEVEL, but names BATTERY as its type.
 */
public class BatteryMeasurement extends ValueMeasurement
{
    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        Intent battery = batteryIntent();
        if (battery == null)
        {
            return null;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        return new ValueResult().put(ValueColumn.BATTERY_LEVEL, level * 100 / scale)
                .put(ValueColumn.BATTERY_CHARGING, status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL);
    }

    /**
     * The latest battery broadcast, or null when there has been none.
     */
    static Intent batteryIntent()
    {
        return DataCollection.appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.BATTERY;
    }
}
