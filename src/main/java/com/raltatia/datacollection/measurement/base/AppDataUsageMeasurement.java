/*
 * Reads the configured app's received and sent byte counts from TrafficStats, by the uid the
 * package manager gives for its package name.
 */
package com.raltatia.datacollection.measurement.base;

import android.content.pm.PackageManager;
import android.net.TrafficStats;

import com.raltatia.datacollection.DataCollection;
import com.raltatia.datacollection.configuration.ConfigurationManager.DataUsageSettings;
import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;
import com.raltatia.datacollection.utils.Logger;

/**
 * Bytes received and sent since boot by the app the settings name; no result when it is not
 * installed.
 */
public class AppDataUsageMeasurement extends DataUsageMeasurement
{
    public AppDataUsageMeasurement()
    {
    }

    public AppDataUsageMeasurement(DataUsageSettings settings)
    {
        super(settings);
    }

    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        try
        {
            // The uid ties the package to its traffic counters; an unknown package name throws
            // NameNotFoundException.
            int uid = DataCollection.appContext.getPackageManager()
                    .getApplicationInfo(settings.getPackageName(), 0).uid;
            // TrafficStats returns UNSUPPORTED when per-uid counts are unavailable, and that value
            // is stored as it is.
            return new ValueResult().put(ValueColumn.APP_RX_BYTES, TrafficStats.getUidRxBytes(uid))
                    .put(ValueColumn.APP_TX_BYTES, TrafficStats.getUidTxBytes(uid));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.log("AppDataUsageMeasurement", e, "No such app");
            // Returns null rather than rethrowing, so a missing app gives no result instead of
            // failing the read.
            return null;
        }
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.APP_DATA_USAGE;
    }
}
