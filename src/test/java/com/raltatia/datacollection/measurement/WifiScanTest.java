/*
 * Gives Robolectric's WifiManager two scan results, at -50 and -70. WIFI_SCAN is expected to store
 * one wifi_scan row per access point, stamped with the task's timestamp. CORE_X_WIFISCAN also
 * writes one composite_measurements row under the same time. It exposes a cursor joining both
 * tables, and its deleteRows removes the scan rows.
 */
package com.raltatia.datacollection.measurement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class WifiScanTest
{
    @Before
    public void setUp()
    {
        TestSupport.setUp();
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(Arrays.asList(scan("00:00:00:00:00:01", -50), scan("00:00:00:00:00:02", -70)));
    }

    private static ScanResult scan(String bssid, int level)
    {
        ScanResult result = new ScanResult();
        // Only BSSID and level are set, which is all the checks below read.
        result.BSSID = bssid;
        result.level = level;
        return result;
    }

    @Test
    public void wifiScanStoresOneRowPerAccessPointWithTheTaskTime()
    {
        MeasurementTask task = new MeasurementTask("n", "WIFI_SCAN", null, true);
        task.setTimestamp(1234L);
        new Measurements().dispatch(task);

        List<ContentValues> rows = TestSupport.rows(MeasurementDatabase.getInstance().getDatabase(), "wifi_scan");
        assertEquals(2, rows.size());
        // Rows keep the scan order, so index 1 is the -70 access point.
        assertEquals("00:00:00:00:00:02", rows.get(1).getAsString("BSSID"));
        assertEquals(1234L, (long) rows.get(0).getAsLong("TIME"));
        assertEquals(1234L, (long) rows.get(1).getAsLong("TIME"));
    }

    @Test
    public void coreWifiScanStoresCompositeAndScanRowsUnderOneTime() throws Exception
    {
        MeasurementTask task = new MeasurementTask("n", "CORE_X_WIFISCAN", null, true);
        // The task's measurement type is itself the WifiScanMeasurement, used below for the
        // listener, the cursor and deleteRows.
        WifiScanMeasurement measurement = (WifiScanMeasurement) task.getMeasurementType();
        CountDownLatch done = new CountDownLatch(1);
        measurement.addListener(done::countDown);
        new Measurements().dispatch(task);
        TestSupport.await(done, 30);

        SQLiteDatabase db = MeasurementDatabase.getInstance().getDatabase();
        List<ContentValues> composite = TestSupport.rows(db, "composite_measurements");
        assertEquals(1, composite.size());
        // No timestamp was set on this task, so the composite row's TIME must equal whatever
        // timestamp dispatch gave it.
        assertEquals(task.getTimestamp(), (long) composite.get(0).getAsLong("TIME"));
        try (Cursor joined = measurement.getCursor())
        {
            // The join yields two rows: the single composite row paired with each of the two
            // scans.
            assertEquals(2, joined.getCount());
        }

        // Deleting the range 0 to 0 of the joined rows is expected to remove both scan rows.
        measurement.deleteRows(0, 0);
        assertEquals(0, TestSupport.rows(db, "wifi_scan").size());
    }
}
