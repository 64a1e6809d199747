/*
 * Keeps one lazily made dispatcher that logs each task and hands it to its measurement type's
 * perform method, which does the measuring.
 */
package com.raltatia.datacollection.scheduler;

import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.utils.Logger;

/**
 * Performs the measurement of each task it is handed.
 */
public class MeasurementDispatcher
{
    private static MeasurementDispatcher instance;

    /**
     * Synchronized so two first callers cannot make two instances.
     */
    public static synchronized MeasurementDispatcher getInstance()
    {
        if (instance == null)
        {
            instance = new MeasurementDispatcher();
        }
        return instance;
    }

    public void execute(MeasurementTask task)
    {
        Logger.log("MeasurementDispatcher", "execute ", task.getName());
        task.getMeasurementType().perform(task);
    }
}
