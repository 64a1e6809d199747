/*
 * Base for sensor readings. read cancels any pending run, schedules a finish on the main looper
 * after getTimeRequired milliseconds, and registers a listener on the default sensor of the given
 * type. Each event overwrites the inherited result, so the last event before the timer is the one
 * kept; finish then unregisters and notifies callbacks. Subclasses may change how listening starts
 * and stops, and whatever startListening returns is the result before any event.
 */
package com.raltatia.datacollection.measurement.base;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.HasRequiredListeners;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;
import com.raltatia.datacollection.measurement.listeners.ListenerType;

import java.util.EnumSet;
import java.util.Set;

/**
 * Listens to the device's default sensor of one type for getTimeRequired milliseconds and keeps
 * the first value of the latest event in one column. A device without the sensor gives no result.
 */
public abstract class SensorMeasurement extends ValueMeasurement implements HasRequiredListeners
{
    private final MeasurementType type;
    private final int sensorType;
    protected final ValueColumn column;
    /**
     * All timer work is posted to the main looper, so finish runs on the main thread whichever
     * thread called read.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The manager that currently holds a registration, or null; finish and a new read use it so
     * that unregistering happens once.
     */
    private SensorManager listening;
    private final SensorEventListener listener = new SensorEventListener()
    {
        @Override
        public void onSensorChanged(SensorEvent event)
        {
            // Only values[0] is kept, which for one-value sensors such as light or pressure is the
            // reading itself. Each event replaces the result, so with events 10, 12 and 11 the
            // stored value is 11.
            result = new ValueResult().put(column, event.values[0]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }
    };
    private final Runnable finish = new Runnable()
    {
        @Override
        public void run()
        {
            stopListening();
            notifyCallbacks();
        }
    };

    protected SensorMeasurement(MeasurementType type, int sensorType, ValueColumn column)
    {
        this.type = type;
        this.sensorType = sensorType;
        this.column = column;
    }

    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        // Cancelling and unregistering first makes a repeated read restart the window, instead of
        // leaving two timers or two listeners running.
        handler.removeCallbacks(finish);
        stopListening();
        // The timer is posted before the sensor check, so callbacks still fire after the delay
        // when the device lacks the sensor.
        handler.postDelayed(finish, getTimeRequired());
        SensorManager manager = service(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(sensorType);
        if (sensor == null)
        {
            return null;
        }
        // Recorded before registering, so the timer unregisters through the matching stopListening
        // override.
        listening = manager;
        return startListening(manager, sensor);
    }

    /**
     * Starts listening and returns the result before any event.
     */
    protected MeasurementResult startListening(SensorManager manager, Sensor sensor)
    {
        manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        return null;
    }

    protected void stopListening(SensorManager manager)
    {
        manager.unregisterListener(listener);
    }

    private void stopListening()
    {
        if (listening != null)
        {
            stopListening(listening);
            listening = null;
        }
    }

    @Override
    public int getTimeRequired()
    {
        // A 500 ms window; SENSOR_DELAY_NORMAL asks for events about every 200 ms, so a few
        // readings can arrive, though an on-change sensor may send none at all.
        return 500;
    }

    @Override
    public MeasurementType getType()
    {
        return type;
    }

    @Override
    public Set<ListenerType> getRequiredListeners()
    {
        // Declares that the SENSOR listener type is needed by this measurement.
        return EnumSet.of(ListenerType.SENSOR);
    }
}
