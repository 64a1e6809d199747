/*
 * Base for readings taken from a TelephonyManager. The plain read path uses the default manager;
 * performMultiSim reads each given manager, keeps the per-manager map, takes the first manager's
 * result as the single result and then notifies callbacks. Subclasses only implement
 * read(TelephonyManager).
 */
package com.raltatia.datacollection.measurement.base;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;
import com.raltatia.datacollection.measurement.interfaces.MultiSimMeasurement;
import com.raltatia.datacollection.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads one TelephonyManager: the default one for perform, each given one for performMultiSim,
 * where the first manager's result becomes the single result.
 */
public abstract class TelephonyMeasurement extends ValueMeasurement implements MultiSimMeasurement
{
    /**
     * Replaced as a whole at the end of each multi-SIM run, so callers see the previous run's map
     * until the next run finishes.
     */
    private Map<TelephonyManager, MeasurementResult> resultsByManager = new HashMap<>();

    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        return read((TelephonyManager) service(Context.TELEPHONY_SERVICE));
    }

    protected abstract MeasurementResult read(TelephonyManager manager);

    @Override
    public void performMultiSim(MeasurementTask task, List<TelephonyManager> availableTelephonyManagers)
    {
        Map<TelephonyManager, MeasurementResult> results = new HashMap<>();
        // A SecurityException ends the loop: managers read before it keep their results, and later
        // ones are missing from the map.
        try
        {
            for (TelephonyManager manager : availableTelephonyManagers)
            {
                results.put(manager, read(manager));
            }
        }
        catch (SecurityException e)
        {
            Logger.log(getClass().getSimpleName(), e, "Permission denied");
        }
        resultsByManager = results;
        // The list must hold at least one manager, since get(0) throws on an empty list. If the
        // first manager's read failed or was never reached, result becomes null.
        result = results.get(availableTelephonyManagers.get(0));
        notifyCallbacks();
    }

    @Override
    public Map<TelephonyManager, MeasurementResult> getResultsByTelephonyManager()
    {
        return resultsByManager;
    }
}
