/*
 * Tests the session and report measurements against the app's databases. A CORE_SESSION task with
 * argument "1" starts a session and one with "2" ends it; the pair is expected to become one row
 * of MeasurementDatabase.SESSION_TABLE. Measurements.forward on a started session instead saves it
 * marked interrupted. CORE_X_REPORT sends rows of four tables to the server, and each table must
 * keep its rows until the server has taken them. Listener latches let each test wait for work that
 * finishes asynchronously.
 */
package com.raltatia.datacollection.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.raltatia.datacollection.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SessionReportTest
{
    /**
     * Indexed in step with the dbs array below: the first two tables are in MeasurementDatabase,
     * then speed and video in their own databases.
     */
    private static final String[] TABLES = {"composite_measurements", "wifi_scan", "speed", "video"};

    @Before
    public void setUp()
    {
        TestSupport.setUp();
    }

    private static CountDownLatch latchOn(MeasurementTask task)
    {
        CountDownLatch latch = new CountDownLatch(1);
        ((Listenable) task.getMeasurementType()).addListener(latch::countDown);
        return latch;
    }

    private static List<ContentValues> sessions()
    {
        return TestSupport.rows(MeasurementDatabase.getInstance().getDatabase(), MeasurementDatabase.SESSION_TABLE);
    }

    @Test
    public void sessionSavesStartAndEndSnapshotsInOneRow() throws Exception
    {
        MeasurementTask start = new MeasurementTask("trip", "CORE_SESSION", "1", true);
        CountDownLatch saved = latchOn(start);
        new Measurements().dispatch(start);
        // The end task is a separate object with the same name but must still close the session
        // the first task opened; the latch registered on the start task fires when the row is
        // saved.
        new Measurements().dispatch(new MeasurementTask("trip", "CORE_SESSION", "2", true));
        TestSupport.await(saved, 30);

        List<ContentValues> rows = sessions();
        assertEquals(1, rows.size());
        assertEquals("trip", rows.get(0).getAsString("NAME"));
        assertEquals(0, (int) rows.get(0).getAsInteger("SESSION_INTERRUPTED"));
        assertNotNull(rows.get(0).getAsLong("TIME_a"));
        assertNotNull(rows.get(0).getAsLong("TIME_b"));
    }

    @Test
    public void endWithoutStartSavesNothingAndForwardSavesAnInterruptedSession() throws Exception
    {
        MeasurementTask start = new MeasurementTask("trip", "CORE_SESSION", "1", true);
        CountDownLatch saved = latchOn(start);
        // The end arrives before any start, so nothing may be saved. Only start followed by
        // forward writes the row, with SESSION_INTERRUPTED 1 and a null TIME_b because no end
        // snapshot was taken.
        new Measurements().dispatch(new MeasurementTask("trip", "CORE_SESSION", "2", true));
        new Measurements().dispatch(start);
        new Measurements().forward(start);
        TestSupport.await(saved, 30);

        List<ContentValues> rows = sessions();
        assertEquals(1, rows.size());
        assertEquals(1, (int) rows.get(0).getAsInteger("SESSION_INTERRUPTED"));
        assertNotNull(rows.get(0).getAsLong("TIME_a"));
        assertNull(rows.get(0).getAsLong("TIME_b"));
    }

    private static int received()
    {
        int count = 0;
        for (String table : TABLES)
        {
            // getOrDefault covers tables the server has never been sent rows for.
            count += StubServer.uploads.getOrDefault(table, Collections.emptyList()).size();
        }
        return count;
    }

    private static void report(SQLiteDatabase[] dbs, int rowsLeft) throws Exception
    {
        MeasurementTask task = new MeasurementTask("n", "CORE_X_REPORT", null, true);
        CountDownLatch done = latchOn(task);
        // Once the report's listener fires, every table must still hold rowsLeft rows.
        new Measurements().dispatch(task);
        TestSupport.await(done, 30);
        for (int i = 0; i < TABLES.length; i++)
        {
            assertEquals(TABLES[i], rowsLeft, TestSupport.rows(dbs[i], TABLES[i]).size());
        }
    }

    @Test
    public void reportDeletesStoredRowsOnlyOnceTheServerTookThem() throws Exception
    {
        SQLiteDatabase[] dbs = {MeasurementDatabase.getInstance().getDatabase(),
                MeasurementDatabase.getInstance().getDatabase(), SpeedDatabase.getInstance().getDatabase(),
                VideoDatabase.getInstance().getDatabase()};
        for (int i = 0; i < TABLES.length; i++)
        {
            ContentValues values = new ContentValues();
            values.put("APP_PACKAGE", "host");
            // Each table gets one row carrying APP_PACKAGE; only composite_measurements and
            // wifi_scan also get TIME.
            if (i < 2)
            {
                values.put("TIME", 7L);
            }
            dbs[i].insert(TABLES[i], null, values);
        }
        // With the server down the report cannot deliver, so each table keeps its row (rowsLeft
        // 1). After restarting, the same rows go up and are deleted, and the server's count grows
        // by exactly four, one per table.
        TestSupport.stopServer();
        report(dbs, 1);

        TestSupport.startServer();
        int before = received();
        report(dbs, 0);
        assertEquals(before + TABLES.length, received());
    }
}
