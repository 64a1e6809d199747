/*
 * Reuses LocationMeasurement's newest last known fix and records whether it is younger than the
 * configured maximum age, tagged CHECK_HAS_RECENT_LOCATION.
 */
package com.raltatia.datacollection.measurement.base;

import android.location.Location;

import com.raltatia.datacollection.configuration.ConfigurationManager;
import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;

/**
 * Whether the last known fix is younger than the recent-location setting.
 */
public class RecentLocationMeasurement extends ValueMeasurement
{
    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        Location fix = LocationMeasurement.lastKnownLocation();
        long maxAge = ConfigurationManager.getInstance().getSettings().getRecentLocationMaxAge();
        // The age is in milliseconds: a fix 30,000 ms old with maxAge 60,000 gives true, and no
        // fix gives false. The comparison is strict, so an age exactly equal to maxAge counts as
        // stale.
        return new ValueResult().put(ValueColumn.HAS_RECENT_LOCATION,
                fix != null && System.currentTimeMillis() - fix.getTime() < maxAge);
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.CHECK_HAS_RECENT_LOCATION;
    }
}
