/*
 * Reads the current Wi-Fi connection info and stores its SSID, BSSID and RSSI together in one
 * ValueResult, tagged CURRENT_WIFI.
 */
package com.raltatia.datacollection.measurement.base;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;

/**
 * The Wi-Fi connection's SSID, BSSID and RSSI.
 */
public class CurrentWifiMeasurement extends ValueMeasurement
{
    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        WifiInfo info = ((WifiManager) service(Context.WIFI_SERVICE)).getConnectionInfo();
        // Values are stored as the platform returns them: the SSID may carry surrounding quotes,
        // and without a connection or the needed permission the platform gives placeholder values,
        // which land in the columns unchanged.
        return new ValueResult().put(ValueColumn.WIFI_SSID, info.getSSID())
                .put(ValueColumn.WIFI_BSSID, info.getBSSID()).put(ValueColumn.WIFI_RSSI, info.getRssi());
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.CURRENT_WIFI;
    }
}
