/*
 * Describes one measurement run: a task name, the Measurement to run, an optional start or end
 * phase, an enabled flag, a timestamp and a location. A task is built either from a Measurement
 * object or from a MeasurementType constant name. A shared empty task is available for cases with
 * no real work.
 */
package com.raltatia.datacollection.measurement;

import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.Measurements.Phase;
import com.raltatia.datacollection.measurement.interfaces.Measurement;
import com.raltatia.datacollection.measurement.speedtest.Location;

public class MeasurementTask
{

    private String            name;
    private Measurement       measurementType;
    private boolean           hasPhase;
    private Phase             phase;
    private boolean           enabled       = true;
    /**
     * -1 until setTimestamp is called.
     */
    private long              timestamp     = -1;
    private Location location;

    /**
     * Copies field by field; the location object is shared with the source, not duplicated.
     */
    public MeasurementTask(MeasurementTask task)
    {
        this.name = task.name;
        this.measurementType = task.measurementType;
        this.hasPhase=task.hasPhase;
        this.enabled=task.enabled;
        this.timestamp = task.timestamp;
        this.phase = task.phase;
        this.location = task.location;
    }

    public Location getLocation()
    {
        return location;
    }

    public void setLocation(Location location)
    {
        this.location = location;
    }

    public MeasurementTask(String name, Measurement type,
                           String hasPhase, boolean enabled)
    {
        init(name, type, hasPhase,enabled);
    }

    /**
     * type must be a MeasurementType constant name, or valueOf throws IllegalArgumentException.
     * "EMPTY" and "DAILY" give a null measurementType, since those constants have no instance.
     */
    public MeasurementTask(String name, String type, String hasPhase, boolean enabled)
    {
        init(name, MeasurementType.valueOf(type).getMeasurement(),hasPhase,enabled);
    }

    private void init(String name, Measurement type,
                      String hasPhase, boolean enabled
            )
    {
        // "1" marks the start phase, any other non-empty value the end phase
        if (hasPhase != null && !hasPhase.equals(""))
        {
            // With null or empty input neither field is set, so hasPhase stays false and getPhase
            // returns null.
            this.hasPhase = true;
            this.phase = hasPhase.equals("1")?Phase.START:Phase.END;
        }

        this.name = name;
        this.measurementType = type;
        this.enabled = enabled;
    }

    /**
     * Created on the first call and reused after that. Its measurementType is the EMPTY constant
     * itself rather than null, and the task is disabled.
     */
    public static MeasurementTask getEmpty()
    {
        if (emptyInstance == null)
        {
            emptyInstance = new MeasurementTask("empty", MeasurementType.EMPTY, "", false);
        }

        return emptyInstance;
    }

    private static MeasurementTask emptyInstance;

    public Measurement getMeasurementType()
    {
        return measurementType;
    }

    public String getName()
    {
        return name;
    }

    public boolean hasPhase()
    {
        return hasPhase;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public Phase getPhase()
    {
        return phase;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public long getTimestamp()
    {
        return timestamp;
    }
}
