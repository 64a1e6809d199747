package com.raltatia.datacollection.measurement.base;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

import com.raltatia.datacollection.DataCollection;
import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;

/**
 * Whether airplane mode and power saving are on. It is only ever part of a composite, so its type is
 * CORE.
 */
public class DeviceStateMeasurement extends ValueMeasurement
{
    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        PowerManager power = service(Context.POWER_SERVICE);
        return new ValueResult()
                .put(ValueColumn.AIRPLANE_MODE, Settings.Global.getInt(DataCollection.appContext.getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, 0) != 0)
                .put(ValueColumn.POWER_SAVE, power.isPowerSaveMode());
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.CORE;
    }
}
