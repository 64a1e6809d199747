package com.raltatia.datacollection.measurement.base;

import com.raltatia.datacollection.DataCollection;
import com.raltatia.datacollection.measurement.ListenableMeasurement;
import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;
import com.raltatia.datacollection.measurement.interfaces.SingleMeasurement;
import com.raltatia.datacollection.utils.Logger;

/**
 * A measurement whose result is what read returns for the latest task. One that needs no time
 * fires its callbacks as soon as it has read; one that needs time fires them itself once its result
 * is in. A permission the host has not been granted leaves no result.
 */
public abstract class ValueMeasurement extends ListenableMeasurement implements SingleMeasurement
{
    protected volatile MeasurementResult result;

    @Override
    public void perform(MeasurementTask task)
    {
        try
        {
            result = read(task);
        }
        catch (SecurityException e)
        {
            Logger.log(getClass().getSimpleName(), e, "Permission denied");
            result = null;
        }
        if (getTimeRequired() == 0)
        {
            notifyCallbacks();
        }
    }

    /**
     * The result for this task, or null when the device has none.
     */
    protected abstract MeasurementResult read(MeasurementTask task);

    @Override
    public MeasurementResult getResult()
    {
        return result;
    }

    @Override
    public int getTimeRequired()
    {
        return 0;
    }

    @SuppressWarnings("unchecked")
    protected static <T> T service(String name)
    {
        return (T) DataCollection.appContext.getSystemService(name);
    }
}
