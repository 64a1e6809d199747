/*
 * Gives measurements a listener list that subclasses fire through notifyCallbacks, and marks them
 * as MEASUREMENT data.
 */
package com.raltatia.datacollection.measurement;

import com.raltatia.datacollection.measurement.interfaces.Measurement;
import com.raltatia.datacollection.measurement.types.DataType;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A measurement whose registered Callbacks run each time it has finished.
 */
public abstract class ListenableMeasurement implements Measurement, Listenable
{
    /**
     * Copy-on-write lets a callback add or remove listeners, even itself, while notifyCallbacks
     * iterates; that loop sees the list as it was when it began.
     */
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();

    @Override
    public void addListener(Callback callback)
    {
        callbacks.add(callback);
    }

    @Override
    public void removeListener(Callback callback)
    {
        callbacks.remove(callback);
    }

    protected void notifyCallbacks()
    {
        for (Callback callback : callbacks)
        {
            callback.run();
        }
    }

    public Set<DataType> getDataTypes()
    {
        return EnumSet.of(DataType.MEASUREMENT);
    }
}
