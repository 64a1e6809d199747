/*
 * Gathers one combined reading from a fixed set of sensor, network, time and usage measurements,
 * stores it in MeasurementDatabase and hands it to registered listeners and callbacks. perform or
 * performMultiSim first starts every sub-measurement. A one-shot Timer then waits for the longest
 * time any sub-measurement needs and merges whatever results exist into a
 * CompositeMeasurementResult. The single-SIM path builds one result; the multi-SIM path builds one
 * per TelephonyManager, taking per-SIM results from sub-measurements that support them. Both paths
 * share a static last-saved time and task name across all instances, so a repeated reading with
 * the same time and task name is not saved twice.
 */
package com.raltatia.datacollection.measurement;

import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.DataCollection;
import com.raltatia.datacollection.configuration.ConfigurationManager;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.base.AppDataUsageMeasurement;
import com.raltatia.datacollection.measurement.base.BatteryMeasurement;
import com.raltatia.datacollection.measurement.base.CellLocationMeasurement;
import com.raltatia.datacollection.measurement.base.CurrentWifiMeasurement;
import com.raltatia.datacollection.measurement.base.DataUsageMeasurement;
import com.raltatia.datacollection.measurement.base.DeviceStateMeasurement;
import com.raltatia.datacollection.measurement.base.HumidityMeasurement;
import com.raltatia.datacollection.measurement.base.LightMeasurement;
import com.raltatia.datacollection.measurement.base.LocationMeasurement;
import com.raltatia.datacollection.measurement.base.NetworkStatusMeasurement;
import com.raltatia.datacollection.measurement.base.PermissionMeasurement;
import com.raltatia.datacollection.measurement.base.PressureMeasurement;
import com.raltatia.datacollection.measurement.base.ProximityMeasurement;
import com.raltatia.datacollection.measurement.base.ScreenOnOffMeasurement;
import com.raltatia.datacollection.measurement.base.ServiceStateMeasurement;
import com.raltatia.datacollection.measurement.base.SignalStrengthMeasurement;
import com.raltatia.datacollection.measurement.base.SignificantMotionMeasurement;
import com.raltatia.datacollection.measurement.base.StepMeasurement;
import com.raltatia.datacollection.measurement.base.TemperatureMeasurement;
import com.raltatia.datacollection.measurement.base.TimeMeasurement;
import com.raltatia.datacollection.measurement.base.TimeResult;
import com.raltatia.datacollection.measurement.base.WifiConnectedMeasurement;
import com.raltatia.datacollection.measurement.base.WifiOnOffMeasurement;
import com.raltatia.datacollection.measurement.interfaces.HasRequiredListeners;
import com.raltatia.datacollection.measurement.interfaces.Measurement;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;
import com.raltatia.datacollection.measurement.interfaces.MultiSimMeasurement;
import com.raltatia.datacollection.measurement.interfaces.ResultListener;
import com.raltatia.datacollection.measurement.interfaces.SingleMeasurement;
import com.raltatia.datacollection.measurement.interfaces.Storable;
import com.raltatia.datacollection.measurement.listeners.ListenerType;
import com.raltatia.datacollection.utils.DataStore;
import com.raltatia.datacollection.utils.DbUtils;
import com.raltatia.datacollection.utils.Logger;
import com.raltatia.datacollection.utils.TelephonyUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

public class CompositeMeasurement extends ListenableMeasurement implements Storable,
        HasRequiredListeners, MultiSimMeasurement, SingleMeasurement
{
    private static final String TAG = CompositeMeasurement.class
            .getSimpleName();

    /**
     * Shared by every instance and by both run paths. The copy-on-write set lets listeners be
     * added or removed while a notification loop is iterating, and adding the same listener object
     * twice keeps one entry.
     */
    private static Set<ResultListener> listeners = new CopyOnWriteArraySet<ResultListener>();

    /**
     * ConfigurationManager must be initialised before construction. TimeMeasurement must stay in this
     * list, because both run paths read a TimeResult from the merged result.
     */
    private final SingleMeasurement[] measurements = new SingleMeasurement[] {
            new LocationMeasurement(), new ScreenOnOffMeasurement(),
            new TimeMeasurement(), new SignalStrengthMeasurement(),
            new PressureMeasurement(), new LightMeasurement(),
            new TemperatureMeasurement(), new HumidityMeasurement(),
            new CellLocationMeasurement(),
            new CurrentWifiMeasurement(),
            new WifiConnectedMeasurement(),
            new ServiceStateMeasurement(),
            new BatteryMeasurement(),
            new DeviceStateMeasurement(), new SignificantMotionMeasurement(),
            new StepMeasurement(),
            new NetworkStatusMeasurement(),
            new WifiOnOffMeasurement(),
            new DataUsageMeasurement(ConfigurationManager.getInstance().getMeasurementConfig().getDataUsageSettings()),
            new PermissionMeasurement(),
            new ProximityMeasurement(),
            new AppDataUsageMeasurement(ConfigurationManager.getInstance().getMeasurementConfig().getDataUsageSettings())};

    /**
     * Null until the first timer run finishes. After that it holds the merged result of the
     * single-SIM path, or the first TelephonyManager's result from the multi-SIM path.
     */
    private CompositeMeasurementResult latestResult;
    /**
     * Set by perform or performMultiSim and read by the timer callbacks, which throw
     * IllegalStateException while it is still null.
     */
    private MeasurementTask currentTask;
    /**
     * runForEachSim replaces this with a new map at the start of each multi-SIM run, and fills it
     * in the per-SIM loop. If the reading is skipped as a duplicate, the map stays empty.
     */
    private Map<TelephonyManager, MeasurementResult> measurementsByManager;

    /**
     * Static, so the duplicate check spans all CompositeMeasurement instances. Together with
     * lastReadTime it holds the task name and TimeResult time of the last reading accepted for
     * saving.
     */
    private static String lastReadingKey = "";
    private static long lastReadTime = 0;
    private String query;

    {
        // Built per instance from getTableName. It selects the newest 3000 rows by _id, newest
        // first, and getCursor reuses it.
        query = "select * from " + this.getTableName()
                + " order by _id desc limit 3000";
    }

    @Override
    public void perform(MeasurementTask task)
    {
        // Stored before the timer starts, because runMeasurement reads the task's name and enabled
        // flag when the timer fires.
        this.currentTask = task;
        for (SingleMeasurement m : measurements)
        {
            // Each sub-measurement starts collecting now; their results are read only after the
            // delay below.
            m.perform(task);
        }
        // Each call creates its own Timer. Its thread runs runMeasurement once after
        // getTimeRequired milliseconds and then cancels the timer so the thread ends. Two perform
        // calls inside that window each get a timer, and both read the latest currentTask.
        final Timer t = new Timer();
        t.schedule(new TimerTask(){

            @Override
            public void run()
            {
                runMeasurement();
                t.cancel();
            }
        }, getTimeRequired());
    }

    /**
     * Runs on the Timer thread. Merges the non-null sub-results and saves them when the task is
     * enabled and the reading is not a duplicate. Listeners and callbacks are notified whether or
     * not anything was saved.
     */
    private void runMeasurement()
    {
        if (currentTask == null)
            throw new IllegalStateException(
                    "Was perform not called?");
        CompositeMeasurementResult.Builder builder = ResultFactory
                .newBuilder();
        for (SingleMeasurement m : measurements)
        {
            // Sub-measurements that have produced nothing yet are left out of the merged result
            // rather than added as null.
            if (m.getResult() != null)
            {
                builder.add(m.getResult());
            }
        }
        latestResult = builder.setName(currentTask.getName())
                .build();
        if (currentTask.isEnabled())
        {
            boolean enoughTimePassed;
            // Relies on TimeMeasurement having produced a result; the cast takes the entry stored
            // under TimeResult.class.
            long timestamp = ((TimeResult) latestResult.get(TimeResult.class)).getTime();
            // Skip saving a reading with the same time and task name as the last saved one
            if (timestamp == lastReadTime
                    && currentTask.getName().equals(lastReadingKey))
            {
                enoughTimePassed=false;
                Logger.log(TAG, "Insufficient time between readings");
            }
            else
            {
                enoughTimePassed=true;
                Logger.log(TAG, "OK: sufficient time!");
            }

            // Example: a first reading at time 1000 for task "hourly" is saved. A second one with
            // time 1000 and the same name is skipped. Time 1001, or a different task name, is
            // saved and becomes the new key.
            if (enoughTimePassed)
            {
                // The key changes only for readings that are actually saved, so a disabled task
                // never updates it on this path.
                lastReadTime = timestamp;
                lastReadingKey = currentTask.getName();
                MeasurementDatabase.getInstance().save(latestResult);
            }
        }
        // Listeners get latestResult even when the save was skipped or the task is disabled.
        notifyResultListeners();
        notifyCallbacks();
    }

    /**
     * Requires currentTask to be set. Each sub-measurement that implements MultiSimMeasurement
     * supplies its result for the given TelephonyManager from its own map; the others add their
     * single shared result. A manager missing from a map yields null, and that entry is left out.
     */
    private CompositeMeasurementResult buildResultFor(
            TelephonyManager telephonyManager)
    {
        CompositeMeasurementResult.Builder builder = ResultFactory
                .newBuilder();
        builder.setName(currentTask.getName());
        for (SingleMeasurement m : measurements)
        {

            MeasurementResult result = null;
            if (MultiSimMeasurement.class
                    .isAssignableFrom(m.getClass()))
            {
                MultiSimMeasurement multiSimMeasurement = (MultiSimMeasurement) m;
                result = multiSimMeasurement
                        .getResultsByTelephonyManager().get(
                                telephonyManager);
            }
            else
            {
                result = m.getResult();
            }

            if (result != null)
            {
                builder.add(result);
            }

        }
        return builder.build();
    }

    /**
     * Multi-SIM counterpart of runMeasurement, run on the Timer thread. Here the duplicate check
     * comes before any result is kept, and the last-saved key is updated even for a disabled task.
     * Listeners and callbacks are notified only when the reading is accepted.
     */
    private void runForEachSim()
    {
        if (currentTask == null)
            throw new IllegalStateException(
                    "Was perform not called?");

        measurementsByManager = new HashMap<TelephonyManager, MeasurementResult>();

        boolean firstItem = true;
        // performMultiSim refreshed this list; index 0 below requires it to hold at least one
        // manager.
        List<TelephonyManager> telephonyManagers = TelephonyUtils
                .getTelephonyManagers();
        // Built only to read the timestamp for the duplicate check; the loop builds the first
        // manager's result again.
        CompositeMeasurementResult masterResult = buildResultFor(telephonyManagers
                .get(0));
        boolean enoughTimePassed;
        long timestamp = ((TimeResult) masterResult.get(TimeResult.class)).getTime();

        if (timestamp == lastReadTime
                && currentTask.getName().equals(lastReadingKey))
        {
            enoughTimePassed=false;
            Logger.log(TAG, "Insufficient time between readings");
        }
        else
        {
            enoughTimePassed=true;
            Logger.log(TAG, "OK: sufficient time!");
        }

        if (enoughTimePassed)
        {
            lastReadTime = timestamp;
            lastReadingKey = currentTask.getName();
            for (TelephonyManager telephonyManager : telephonyManagers)
            {
                // Each manager's result goes into the map even when the task is disabled and
                // nothing is saved.
                CompositeMeasurementResult result = buildResultFor(telephonyManager);
                measurementsByManager.put(
                        telephonyManager, result);
                if (currentTask.isEnabled())
                {
                    MeasurementDatabase.getInstance().save(result);
                }
                if (firstItem)
                {
                    // latestResult, and so getResult, therefore reflects the first
                    // TelephonyManager in the list.
                    latestResult = result;
                    firstItem = false;
                }
            }

            notifyResultListeners();
            notifyCallbacks();
        }
    }

    @Override
    public MeasurementResult getResult()
    {
        return latestResult;
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.CORE;
    }

    /**
     * Returns the union of the listener types declared by sub-measurements that implement
     * HasRequiredListeners. A type needed by several of them appears once in the set.
     */
    @Override
    public Set<ListenerType> getRequiredListeners()
    {
        Logger.log(TAG, "getRequiredListeners");
        Set<ListenerType> result = new HashSet<ListenerType>();
        for (SingleMeasurement m : measurements)
        {
            if (m instanceof HasRequiredListeners)
            {
                Logger.log(TAG, "HasRequiredListeners");
                result.addAll(((HasRequiredListeners) m).getRequiredListeners());
            }
        }
        Logger.log(TAG, "Nr required listeners ", result.size());
        return result;
    }

    /**
     * Returns the longest time any sub-measurement needs, starting from -1, and both timers use it
     * as their delay. Example: requirements of 0, 2000 and 5000 give 5000.
     */
    @Override
    public int getTimeRequired()
    {
        int maxDelay = -1;
        for (SingleMeasurement m : measurements)
        {
            maxDelay = Math.max(maxDelay, m.getTimeRequired());
        }
        return maxDelay;
    }

    private void notifyResultListeners()
    {
        for (ResultListener listener : listeners)
        {
            listener.onResult(latestResult);
        }
    }

    /**
     * Static registration: a listener added here receives results from every CompositeMeasurement
     * instance.
     */
    public static void addResultListener(ResultListener cb)
    {
        listeners.add(cb);
    }

    public static void removeResultListener(ResultListener cb)
    {
        listeners.remove(cb);
    }

    @Override
    public DataStore getDataStore()
    {
        return MeasurementDatabase.getInstance();
    }

    @Override
    public String getTableName()
    {
        return "composite_measurements";
    }

    /**
     * Runs the precomputed query on the shared database; the caller owns the returned cursor and
     * must close it.
     */
    @Override
    public Cursor getCursor()
    {
        return MeasurementDatabase.getInstance().getDatabase()
                .rawQuery(query, null);
    }

    /**
     * Deletes a range in two steps: first deleteRange on the database, then the rows of this table
     * with _id from start to end inclusive. Example: start 5 and end 9 deletes _id 5 through 9; if
     * start is greater than end, no row in this table matches.
     */
    @Override
    public void deleteRows(int start, int end)
    {
        MeasurementDatabase.getInstance().deleteRange(
                MeasurementDatabase.getInstance().getDatabase(), start, end);

        String sql = "delete from " + getTableName() + " where _id";

        sql += "<=" + end + " and _id" + ">=" + start;

        DbUtils.execSql(
                MeasurementDatabase.getInstance().getDatabase(), sql);
    }

    @Override
    public void performMultiSim(MeasurementTask task,
                  List<TelephonyManager> availableTelephonyManagers)
    {

        // Refreshes the manager list before reading it, so baseList reflects the SIMs present now.
        TelephonyUtils
                .refreshTelephonyManagers();
        List<TelephonyManager> baseList = TelephonyUtils.getTelephonyManagers();
        currentTask = task;
        for (Measurement m : measurements)
        {
            // Sub-measurements that support multiple SIMs receive the refreshed list; the rest
            // start as they do in perform.
            if (MultiSimMeasurement.class
                    .isAssignableFrom(m.getClass()))
            {
                MultiSimMeasurement multiSimMeasurement = (MultiSimMeasurement) m;
                multiSimMeasurement.performMultiSim(task, baseList);
            }
            else
            {
                m.perform(task);
            }
        }
        // The same one-shot timer as in perform, but it runs the per-SIM path.
        final Timer t = new Timer();
        t.schedule(new TimerTask(){

            @Override
            public void run()
            {
                runForEachSim();
                t.cancel();
            }
        }, getTimeRequired());
    }

    @Override
    public Map<TelephonyManager, MeasurementResult> getResultsByTelephonyManager()
    {
        // Before any multi-SIM run, returns a single-entry map from the default TelephonyManager
        // to latestResult, which may still be null. DataCollection.appContext must be set.
        if (measurementsByManager == null)
        {
            measurementsByManager = new HashMap<TelephonyManager, MeasurementResult>();
            TelephonyManager telephonyManager = (TelephonyManager) DataCollection.appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            measurementsByManager.put(
                    telephonyManager, latestResult);
        }
        return measurementsByManager;
    }

}
