/*
 * Derives the boot time from the wall clock minus the time since boot and stores it as BOOT_TIME,
 * tagged DEVICE_ON_OFF.
 */
package com.raltatia.datacollection.measurement.base;

import android.os.SystemClock;

import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;

/**
 * When the device last booted, in milliseconds since the epoch.
 */
public class DeviceOnOffMeasurement extends ValueMeasurement
{
    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        // elapsedRealtime counts from boot including deep sleep; for example, now 1,000,000,000 ms
        // minus 3,600,000 ms since boot gives 996,400,000. Changing the wall clock shifts the
        // result.
        return new ValueResult().put(ValueColumn.BOOT_TIME, System.currentTimeMillis() - SystemClock.elapsedRealtime());
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.DEVICE_ON_OFF;
    }
}
