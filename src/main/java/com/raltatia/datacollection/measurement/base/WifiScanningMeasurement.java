package com.raltatia.datacollection.measurement.base;

import android.content.ContentValues;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.DataCollection;
import com.raltatia.datacollection.measurement.ListenableMeasurement;
import com.raltatia.datacollection.measurement.MeasurementDatabase;
import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.common.CommonValues;
import com.raltatia.datacollection.measurement.interfaces.ScanMeasurement;
import com.raltatia.datacollection.utils.ColumnDefinition;

import java.util.Collections;
import java.util.List;

/**
 * Stores one "wifi_scan" row per access point of the latest Wi-Fi scan, each with the task's time,
 * so that the rows join the composite row taken for the same task.
 */
public class WifiScanningMeasurement extends ListenableMeasurement implements ScanMeasurement
{
    @Override
    public void perform(MeasurementTask task)
    {
        WifiManager wifiManager = (WifiManager) DataCollection.appContext
                .getSystemService(Context.WIFI_SERVICE);
        long time = task.getTimestamp() != -1 ? task.getTimestamp() : System.currentTimeMillis();
        List<ScanResult> scans = wifiManager.getScanResults();
        // A device that has not scanned yet may have no list at all
        for (ScanResult scan : scans == null ? Collections.<ScanResult>emptyList() : scans)
        {
            ContentValues values = CommonValues.putCommonValues(new ContentValues());
            values.put(Column.TIME.name(), time);
            values.put(Column.BSSID.name(), scan.BSSID);
            values.put(Column.SSID.name(), scan.SSID);
            values.put(Column.LEVEL.name(), scan.level);
            values.put(Column.FREQUENCY.name(), scan.frequency);
            MeasurementDatabase.getInstance().getDatabase()
                    .insert(MeasurementDatabase.WIFI_SCAN_TABLE, null, values);
        }
        notifyCallbacks();
    }

    /**
     * The scan results are read at once.
     */
    @Override
    public int getTimeRequired()
    {
        return 0;
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.WIFI_SCAN;
    }

    /**
     * The columns of a "wifi_scan" row besides the common values.
     */
    public enum Column implements ColumnDefinition
    {
        TIME(Long.class), BSSID(String.class), SSID(String.class), LEVEL(Integer.class),
        FREQUENCY(Integer.class);

        final Class type;

        Column(Class type)
        {
            this.type = type;
        }

        @Override
        public Class getType()
        {
            return type;
        }
    }
}
