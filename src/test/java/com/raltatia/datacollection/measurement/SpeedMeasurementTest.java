/*
 * Runs the speed measurements through Measurements.dispatch against the server TestSupport starts.
 * SPEED fills latency and rates into its result. CORE_X_SPEED saves rows to SpeedDatabase, and
 * Uploader sends them, deleting them once sent. A CompletionListener added in setUp snapshots the
 * speed table into saved and counts down done, and runSpeed installs a fresh done before each run.
 * The last test reaches ConfigurationManager's properties by reflection to switch the video test
 * off and back on.
 */
package com.raltatia.datacollection.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;

import com.raltatia.datacollection.TestSupport;
import com.raltatia.datacollection.configuration.ConfigurationManager;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.Storable;
import com.raltatia.datacollection.measurement.speedtest.CompletionListener;
import com.raltatia.datacollection.upload.Uploader;
import com.raltatia.datacollection.utils.DataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedMeasurementTest
{
    /**
     * runSpeed replaces this latch before every run, and the setUp listener reads the field when
     * it fires, so it always counts down the current one.
     */
    private CountDownLatch done = new CountDownLatch(1);
    private List<ContentValues> saved = new ArrayList<>();

    @Before
    public void setUp() throws Exception
    {
        TestSupport.setUp();
        TestSupport.startServer();
        // CompletionListeners can't be removed: those of earlier tests only touch their own fields
        ((SpeedMeasurement) MeasurementType.CORE_X_SPEED.getMeasurement()).addListener((CompletionListener) () ->
        {
            // The snapshot holds the whole table, so it includes rows left by earlier runs that
            // were never uploaded, not just the newest row.
            saved = TestSupport.rows(SpeedDatabase.getInstance().getDatabase(), "speed");
            done.countDown();
        });
    }

    /** Dispatches CORE_X_SPEED tasks and waits until one completes. */
    private void runSpeed(String... names) throws Exception
    {
        done = new CountDownLatch(1);
        for (String name : names)
        {
            // The tasks are dispatched back to back.
            // manualTaskAbortsTheRunningTestAndOthersAreSkipped relies on this to have them
            // overlap.
            new Measurements().dispatch(new MeasurementTask(name, "CORE_X_SPEED", null, true));
        }
        // A test over a real network outlasts the composite's 500 ms; here the looper waits for it
        Thread.sleep(1000);
        TestSupport.await(done, 20);
    }

    /** Waits until the uploads queued so far have run: they run one by one on one thread. */
    private static void awaitUploads() throws Exception
    {
        CountDownLatch drained = new CountDownLatch(1);
        // The Storable's getCursor counts down drained and returns an empty cursor, so nothing is
        // sent. Because uploads run in order on one thread, reaching getCursor means every upload
        // queued before it has finished.
        new Uploader.UploadTask(MeasurementType.CORE_X_SPEED, new Storable()
        {
            public DataStore getDataStore()
            {
                return null;
            }

            public String getTableName()
            {
                return "none";
            }

            public Cursor getCursor()
            {
                drained.countDown();
                return new MatrixCursor(new String[]{"_id"});
            }

            public void deleteRows(int from, int to)
            {
            }
        }, null, Uploader.Priority.IMMEDIATE).execute();
        assertTrue(drained.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void speedMeasuresLatencyAndRates() throws Exception
    {
        MeasurementTask task = new MeasurementTask("n", "SPEED", null, true);
        CountDownLatch fired = new CountDownLatch(1);
        Callback callback = fired::countDown;
        // Added only for this test and removed right after, because the listener sits on the
        // shared enum constant and would otherwise keep firing in later tests.
        MeasurementType.SPEED.addListener(callback);
        new Measurements().dispatch(task);
        TestSupport.await(fired, 20);
        MeasurementType.SPEED.removeListener(callback);
        ContentValues result = MeasurementType.SPEED.getResult().fillContentValues(new ContentValues());
        assertNotNull(result.getAsLong("LATENCY_MS"));
        assertTrue(result.getAsDouble("DOWNLOAD_KBPS") > 0);
        assertTrue(result.getAsDouble("UPLOAD_KBPS") > 0);
    }

    @Test
    public void rowsStayWhileTheServerIsDownAndGoUpOnceItAnswers() throws Exception
    {
        // computeIfAbsent makes sure the list exists, so the server adds to this same list and it
        // grows while the test watches. before excludes rows received in earlier tests.
        List<String> received = StubServer.uploads.computeIfAbsent("speed", t -> new CopyOnWriteArrayList<>());
        int before = received.size();
        TestSupport.stopServer();
        runSpeed("manual");
        assertEquals(1, saved.size());
        assertEquals("manual", saved.get(0).getAsString("NAME"));
        // The download failed, so the row has no DOWNLOAD_KBPS, and it stays stored because its
        // upload failed too.
        assertNull(saved.get(0).getAsDouble("DOWNLOAD_KBPS"));
        awaitUploads();

        TestSupport.startServer();
        runSpeed("manual");
        // The row from the failed run is still stored, so the new row is at index 1.
        assertEquals(2, saved.size());
        ContentValues row = saved.get(1);
        assertEquals("manual", row.getAsString("NAME"));
        assertTrue(row.getAsDouble("DOWNLOAD_KBPS") > 0);
        assertTrue(row.getAsDouble("UPLOAD_KBPS") > 0);
        assertEquals(Build.MODEL, row.getAsString("MODEL"));
        // Polls for up to ten seconds (100 tries of 100 ms) until both rows, the earlier one and
        // the new one, have arrived.
        for (int i = 0; i < 100 && received.size() < before + 2; i++)
        {
            Thread.sleep(100);
        }
        assertEquals(before + 2, received.size());
        awaitUploads();
        // Once the uploads have run, both delivered rows are gone from the table.
        assertTrue(TestSupport.rows(SpeedDatabase.getInstance().getDatabase(), "speed").isEmpty());
    }

    @Test
    public void manualTaskAbortsTheRunningTestAndOthersAreSkipped() throws Exception
    {
        runSpeed("n", "other", "manual");
        // Three tasks yield a single row, named manual: the manual task is expected to abort the
        // running test, and the "other" task to be skipped.
        assertEquals(1, saved.size());
        assertEquals("manual", saved.get(0).getAsString("NAME"));
    }

    @Test
    public void eachScheduledTaskIsFollowedByTheVideoTestUnlessItIsOff() throws Exception
    {
        List<String> order = new CopyOnWriteArrayList<>();
        // The speed callback counts down both latches each time it runs, so the first opens after
        // one speed run and the second after two.
        List<CountDownLatch> called = List.of(new CountDownLatch(1), new CountDownLatch(2));
        Callback video = () -> order.add("video");
        Callback speed = () ->
        {
            order.add("speed");
            called.forEach(CountDownLatch::countDown);
        };
        MeasurementType.CORE_X_YOUTUBE_MEDIA_PLAYER_VIDEOTEST.getMeasurement();
        MeasurementType.CORE_X_YOUTUBE_MEDIA_PLAYER_VIDEOTEST.addListener(video);
        MeasurementType.CORE_X_SPEED.addListener(speed);
        // The private properties object is changed in place, so the finally block must set
        // video.test.run back to true and remove both listeners, or later tests would inherit
        // them.
        Field field = ConfigurationManager.class.getDeclaredField("properties");
        field.setAccessible(true);
        Properties settings = (Properties) field.get(ConfigurationManager.getInstance());
        try
        {
            runSpeed("n");
            TestSupport.await(called.get(0), 30);
            runSpeed("n");
            TestSupport.await(called.get(1), 30);
            // For each scheduled task the video test runs first and the speed test after it.
            assertEquals(Arrays.asList("video", "speed", "video", "speed"), order);

            order.clear();
            settings.setProperty("video.test.run", "false");
            runSpeed("n");
            assertEquals(Arrays.asList("speed"), order);
        }
        finally
        {
            settings.setProperty("video.test.run", "true");
            MeasurementType.CORE_X_YOUTUBE_MEDIA_PLAYER_VIDEOTEST.removeListener(video);
            MeasurementType.CORE_X_SPEED.removeListener(speed);
        }
    }
}
