/*
 * Gives the tests shared helpers. setUp points DataCollection at the Robolectric application and
 * sets to null every non-final, non-primitive static field of three database classes. startServer
 * and stopServer keep at most one stub HTTP server on PORT. await drives the main looper while
 * waiting for a latch, and rows reads a table in id order.
 */
package com.raltatia.datacollection;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

/**
 * What every test needs: the host app's context, the stub server on the settings' port, waiting
 * for work that finishes on other threads, and reading stored rows.
 */
public final class TestSupport
{
    /** The port of server.url in res/raw/settings.properties. */
    public static final int PORT = 8088;
    /**
     * Shared by startServer and stopServer under the class lock; null whenever no server is
     * running.
     */
    private static HttpServer server;

    /** Sets the context as a host app does and forgets the database handles of earlier tests. */
    public static void setUp()
    {
        DataCollection.appContext = RuntimeEnvironment.getApplication();
        // The classes are named by string and reached by reflection, so their private static
        // fields can be reset too.
        for (String name : new String[]{"measurement.MeasurementDatabase", "measurement.SpeedDatabase",
                "measurement.VideoDatabase"})
        {
            try
            {
                Class<?> type = Class.forName("com.raltatia.datacollection." + name);
                for (java.lang.reflect.Field field : type.getDeclaredFields())
                {
                    if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()
                            && !java.lang.reflect.Modifier.isFinal(field.getModifiers()))
                    {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            catch (ReflectiveOperationException e)
            {
                // A missing class or a refused field stops the test set-up at once rather than
                // leaving an earlier test's state behind.
                throw new IllegalStateException(e);
            }
        }
    }

    public static synchronized void startServer() throws IOException
    {
        if (server == null)
        {
            server = StubServer.start(PORT);
        }
    }

    public static synchronized void stopServer()
    {
        if (server != null)
        {
            server.stop(0);
            server = null;
        }
    }

    /** Runs the main looper until the latch opens; fails after the given seconds. */
    public static void await(CountDownLatch latch, int seconds) throws InterruptedException
    {
        // Work posted to the main looper runs only when the test idles it, so plain waiting would
        // never let such a latch open. Each 10 ms wait is therefore followed by 100 ms of looper
        // time until the deadline passes.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!latch.await(10, TimeUnit.MILLISECONDS))
        {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("Timed out waiting");
            }
        }
        // Runs whatever is still queued on the main looper once the latch has opened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<ContentValues> rows(SQLiteDatabase db, String table)
    {
        List<ContentValues> rows = new ArrayList<>();
        // Ordering by _id lets tests index the rows by the order of their ids.
        try (Cursor cursor = db.rawQuery("select * from " + table + " order by _id", null))
        {
            while (cursor.moveToNext())
            {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                rows.add(values);
            }
        }
        return rows;
    }
}
