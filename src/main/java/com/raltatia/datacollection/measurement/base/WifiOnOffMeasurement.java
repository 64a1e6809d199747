/*
 * Reports whether Wi-Fi is enabled, read at once from WifiManager, as a WIFI_ON value.
 */
package com.raltatia.datacollection.measurement.base;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;

/**
 * Whether Wi-Fi is switched on.
 */
public class WifiOnOffMeasurement extends ValueMeasurement
{
    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        // The generic service helper casts to the assigned type, so no explicit cast is needed
        // here.
        WifiManager wifi = service(Context.WIFI_SERVICE);
        return new ValueResult().put(ValueColumn.WIFI_ON, wifi.isWifiEnabled());
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.WIFI_ON_OFF;
    }
}
