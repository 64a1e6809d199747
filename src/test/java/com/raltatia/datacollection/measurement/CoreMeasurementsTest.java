/*
 * Runs Robolectric tests of the composite and standalone measurements. Each test runs a
 * MeasurementTask through Measurements.dispatch, feeds the shadowed device any sensor data and
 * waits for the type's listener. It then checks the stored composite_measurements rows or the
 * type's result. Every test starts from TestSupport.setUp and a sticky battery broadcast of level
 * 42 out of 100, plugged in.
 */
package com.raltatia.datacollection.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.raltatia.datacollection.TestSupport;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.ResultListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class CoreMeasurementsTest
{
    /**
     * A device step that does nothing, for tasks that need no sensor event.
     */
    private static final Runnable NONE = () -> { };
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp()
    {
        TestSupport.setUp();
        // Battery reads later get this sticky broadcast: level 42 with scale 100 is why the tests
        // expect 42, and the nonzero plugged value is what POWER_ON_OFF is checked against.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
    }

    /**
     * The listener is added before dispatch so a measurement that finishes at once is not missed.
     * The device step runs after dispatch so a listening measurement is already registered when
     * the event arrives.
     */
    private static void run(MeasurementTask task, Runnable device) throws InterruptedException
    {
        CountDownLatch done = new CountDownLatch(1);
        ((Listenable) task.getMeasurementType()).addListener(done::countDown);
        new Measurements().dispatch(task);
        device.run();
        TestSupport.await(done, 10);
    }

    private static ContentValues measure(String type, Runnable device) throws InterruptedException
    {
        // The fourth argument enables the task. The result is null when the type produced none,
        // which the last loop of standaloneTypesReportTheDevice expects.
        run(new MeasurementTask("standalone", type, null, true), device);
        return MeasurementType.valueOf(type).getResult() == null ? null
                : MeasurementType.valueOf(type).getResult().fillContentValues(new ContentValues());
    }

    private static void core(String name, boolean enabled, long time) throws InterruptedException
    {
        MeasurementTask task = new MeasurementTask(name, "CORE", null, enabled);
        // A set timestamp lets two tasks share the same time, which decides whether a repeat saves
        // another row.
        task.setTimestamp(time);
        run(task, NONE);
    }

    private static List<ContentValues> rows()
    {
        return TestSupport.rows(MeasurementDatabase.getInstance().getDatabase(), "composite_measurements");
    }

    private Runnable barometer(float hPa)
    {
        SensorManager sensors = context.getSystemService(SensorManager.class);
        // A pressure sensor is added to the shadowed SensorManager now; the returned step later
        // sends one reading of hPa to whatever listeners are registered by then.
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensors).addSensor(barometer);
        return () -> shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(barometer).setValues(new float[]{hPa}).build());
    }

    @Test
    public void coreSavesOneRowAndNotifies() throws Exception
    {
        CountDownLatch heard = new CountDownLatch(1);
        ResultListener listener = result -> heard.countDown();
        // Removed right after the run so it does not stay in the static listener list for later
        // tests.
        CompositeMeasurement.addResultListener(listener);
        run(new MeasurementTask("hourly", "CORE", null, true), barometer(1013.2f));
        CompositeMeasurement.removeResultListener(listener);
        // A count of 0 shows the result listener heard the saved row.
        assertEquals(0, heard.getCount());
        assertEquals(1, rows().size());
        ContentValues row = rows().get(0);
        assertEquals("hourly", row.getAsString("NAME"));
        // The barometer's 1013.2 hPa reaches the row's PRESSURE column within 0.01.
        assertEquals(1013.2f, row.getAsFloat("PRESSURE"), 0.01f);
        assertEquals(42, (int) row.getAsInteger("BATTERY_LEVEL"));
        for (String column : "TIME SCREEN_ON WIFI_ON OPERATOR AIRPLANE_MODE RX_BYTES PERMISSIONS".split(" "))
        {
            assertNotNull(column, row.get(column));
        }
    }

    @Test
    public void savesEnabledTasksOncePerNameAndTime() throws Exception
    {
        // A disabled task saves nothing, and a repeat with the same name and time is not saved
        // again, so three runs leave one row.
        core("off", false, 1000);
        core("twice", true, 1000);
        core("twice", true, 1000);
        assertEquals(1, rows().size());
        // A new time for the same name does add a second row.
        core("twice", true, 2000);
        CompositeMeasurement composite = (CompositeMeasurement) MeasurementType.CORE.getMeasurement();
        // The cursor's first row holds the 2000 timestamp, so getCursor lists the newest row
        // first.
        try (Cursor newest = composite.getCursor())
        {
            newest.moveToFirst();
            assertEquals(2000, newest.getLong(newest.getColumnIndex("TIME")));
        }
        int first = rows().get(0).getAsInteger("_id");
        // Deleting the range first to first drops only the older row, leaving the 2000 row first
        // in id order.
        composite.deleteRows(first, first);
        assertEquals(2000, (long) rows().get(0).getAsLong("TIME"));
    }

    @Test
    public void multiSimSavesOneRowPerTelephonyManager() throws Exception
    {
        List<SubscriptionInfo> subscriptions = new ArrayList<>();
        // Subscriptions 1 and 2 each get a TelephonyManager reporting operator SIM1 or SIM2.
        for (int id = 1; id <= 2; id++)
        {
            TelephonyManager sim = Shadow.newInstanceOf(TelephonyManager.class);
            shadowOf(sim).setNetworkOperatorName("SIM" + id);
            shadowOf(context.getSystemService(TelephonyManager.class)).setTelephonyManagerForSubscriptionId(id, sim);
            subscriptions.add(SubscriptionInfoBuilder.newBuilder().setId(id).buildSubscriptionInfo());
        }
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(subscriptions);
        CompositeMeasurement composite = new CompositeMeasurement();
        CountDownLatch done = new CountDownLatch(1);
        composite.addListener(done::countDown);
        // One row per subscription is expected, in the order the subscriptions were listed.
        composite.performMultiSim(new MeasurementTask("sims", "CORE", null, true), null);
        TestSupport.await(done, 10);
        assertEquals("SIM1", rows().get(0).getAsString("OPERATOR"));
        assertEquals("SIM2", rows().get(1).getAsString("OPERATOR"));
    }

    @Test
    public void uiGivesItsCompositeAfterItsDelay() throws Exception
    {
        // UI runs like any other type, and its result is a composite filled with the task's name.
        run(new MeasurementTask("screen", "UI", null, true), NONE);
        ContentValues values = MeasurementType.UI.getResult().fillContentValues(new ContentValues());
        assertEquals("screen", values.getAsString("NAME"));
        assertTrue(values.containsKey("WIFI_SSID") && values.containsKey("NETWORK_TYPE"));
    }

    @Test
    public void standaloneTypesReportTheDevice() throws Exception
    {
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        GsmCellLocation cell = new GsmCellLocation();
        // Location area 5 and cell id 7; the CURRENT_CELL_LOC check below expects CELL_ID 7.
        cell.setLacAndCid(5, 7);
        shadowOf(telephony).setCellLocation(cell);
        shadowOf(telephony).setSignalStrength(new SignalStrength());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // A fix timed now is what makes HAS_RECENT_LOCATION come out true.
        fix.setTime(System.currentTimeMillis());
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        TestSupport.startServer();
        for (String type : ("TIME LOCATION SIGNAL_STRENGTH CELL_SCAN SERVICE_STATE CURRENT_WIFI WIFI_CONNECTED "
                + "WIFI_ON_OFF SCREEN_ON_OFF DATA_USAGE APP_DATA_USAGE PERMISSION_MEASUREMENT CALL_IN_OUT "
                + "CALL_PARAMETERS DEVICE_ON_OFF").split(" "))
        {
            assertNotNull(type, measure(type, NONE));
        }
        assertEquals(42, (int) measure("BATTERY", NONE).getAsInteger("BATTERY_LEVEL"));
        assertEquals(42, (int) measure("CHECK_BATTERY_LEVEL", NONE).getAsInteger("BATTERY_LEVEL"));
        assertEquals(7L, (long) measure("CURRENT_CELL_LOC", NONE).getAsLong("CELL_ID"));
        assertTrue(measure("CHECK_HAS_RECENT_LOCATION", NONE).getAsBoolean("HAS_RECENT_LOCATION"));
        assertTrue(measure("POWER_ON_OFF", NONE).getAsBoolean("POWER_CONNECTED"));
        assertEquals("127.0.0.1", measure("PUBLIC_IP", NONE).getAsString("PUBLIC_IP"));
        assertEquals(1013.2f, measure("PRESSURE", barometer(1013.2f)).getAsFloat("PRESSURE"), 0.01f);
        // None of these sensors is added to the shadow, so each of these types is expected to give
        // no result.
        for (String type : "LIGHT TEMPERATURE HUMIDITY PROXIMITY SIGNIFICANT_MOTION STEP_OCCURRED".split(" "))
        {
            assertNull(type, measure(type, NONE));
        }
    }
}
