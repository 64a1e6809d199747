package com.raltatia.datacollection.measurement.base;

import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;

/**
 * The device's Build fields, for speed and video rows. It serves more than one routine and is
 * never dispatched on its own, so its type is EMPTY.
 */
public class DeviceInfoMeasurement extends ValueMeasurement
{
    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        return new DeviceInfoResult();
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.EMPTY;
    }
}
