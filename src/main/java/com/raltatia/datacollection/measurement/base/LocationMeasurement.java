/*
 * Picks the newest last known fix among all location providers and wraps it in a LocationResult,
 * tagged LOCATION. The static lastKnownLocation helper is also used by RecentLocationMeasurement,
 * so both measurements choose the fix by the same rule.
 */
package com.raltatia.datacollection.measurement.base;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;

/**
 * The newest last known fix of any location provider; a LocationResult without a location when
 * there is none.
 */
public class LocationMeasurement extends ValueMeasurement
{
    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        return new LocationResult(lastKnownLocation());
    }

    static Location lastKnownLocation()
    {
        LocationManager manager = service(Context.LOCATION_SERVICE);
        Location newest = null;
        // getAllProviders also lists disabled providers; getLastKnownLocation returns null for any
        // provider without a cached fix, and those are skipped.
        for (String provider : manager.getAllProviders())
        {
            Location fix = manager.getLastKnownLocation(provider);
            // Fixes are compared by their UTC time, not by accuracy: gps at 1000 and network at
            // 1500 gives the network fix. The comparison is strict, so on equal times the provider
            // listed first wins.
            if (fix != null && (newest == null || fix.getTime() > newest.getTime()))
            {
                newest = fix;
            }
        }
        return newest;
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.LOCATION;
    }
}
