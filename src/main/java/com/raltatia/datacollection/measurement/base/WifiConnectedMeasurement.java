/*
 * Reads through ConnectivityManager whether the Wi-Fi network is connected and wraps that boolean
 * as a WIFI_CONNECTED value. ValueMeasurement.perform turns a SecurityException thrown during the
 * read into a null result.
 */
package com.raltatia.datacollection.measurement.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;

/**
 * Whether a Wi-Fi network is connected.
 */
public class WifiConnectedMeasurement extends ValueMeasurement
{
    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        NetworkInfo wifi = ((ConnectivityManager) service(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo returns null when the device has no Wi-Fi network type, and that is
        // reported as not connected.
        return new ValueResult().put(ValueColumn.WIFI_CONNECTED, wifi != null && wifi.isConnected());
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.WIFI_CONNECTED;
    }
}
