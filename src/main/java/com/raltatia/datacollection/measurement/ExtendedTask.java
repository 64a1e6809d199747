/*
 * Adds a label, a video test result and a payload object to a MeasurementTask. Copying from an
 * existing task carries over only the base fields, so the label stays null; the five-argument
 * constructor sets it.
 */
package com.raltatia.datacollection.measurement;

import com.raltatia.datacollection.measurement.interfaces.Measurement;
import com.raltatia.datacollection.measurement.videotest.VideoTestResult;

public class ExtendedTask extends MeasurementTask
{
    private VideoTestResult result;
    private Object payload;
    private String label;

    public ExtendedTask(MeasurementTask task)
    {
        super(task);
    }

    public ExtendedTask(String name, Measurement type, String hasPhase, boolean enabled, String label)    {
        super(name, type, hasPhase, enabled);
        this.label = label;
    }

    public VideoTestResult getResult()
    {
        return result;
    }

    public Object getPayload()
    {
        return payload;
    }

    public String getLabel()
    {
        return label;
    }
}
