/*
 * Reads the since-boot byte counters from TrafficStats and picks the mobile-only or the
 * all-interface pair according to a DataUsageSettings object held by the instance. The no-argument
 * constructor fetches that object from ConfigurationManager once, at construction; the other
 * constructor lets a caller pass its own settings.
 */
package com.raltatia.datacollection.measurement.base;

import android.net.TrafficStats;

import com.raltatia.datacollection.configuration.ConfigurationManager;
import com.raltatia.datacollection.configuration.ConfigurationManager.DataUsageSettings;
import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;

/**
 * Bytes received and sent since boot: mobile traffic only when the settings say so, else all.
 */
public class DataUsageMeasurement extends ValueMeasurement
{
    protected final DataUsageSettings settings;

    /**
     * Uses the data usage settings of ConfigurationManager.
     */
    public DataUsageMeasurement()
    {
        this(ConfigurationManager.getInstance().getMeasurementConfig().getDataUsageSettings());
    }

    public DataUsageMeasurement(DataUsageSettings settings)
    {
        this.settings = settings;
    }

    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        // Both counters follow the same flag, so RX and TX always cover the same interfaces.
        // Because they count since boot, usage over a period is the difference of two results:
        // 5,000,000 then 5,200,000 means 200,000 bytes. An unsupported counter
        // (TrafficStats.UNSUPPORTED, -1) is stored as is.
        boolean mobile = settings.isMobileOnly();
        return new ValueResult()
                .put(ValueColumn.RX_BYTES, mobile ? TrafficStats.getMobileRxBytes() : TrafficStats.getTotalRxBytes())
                .put(ValueColumn.TX_BYTES, mobile ? TrafficStats.getMobileTxBytes() : TrafficStats.getTotalTxBytes());
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.DATA_USAGE;
    }
}
