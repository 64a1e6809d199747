/*
 * Collects a smaller set of network readings for display: signal strength, cell location, Wi-Fi,
 * service state and network status. perform starts every sub-measurement and posts one delayed
 * refresh on a Handler. The refresh merges the available results into one
 * CompositeMeasurementResult and passes it to static result listeners and to the callbacks of the
 * instance that last called perform. All state is static, so every UiMeasurement object shares the
 * same sub-measurements, latest result and task.
 */
package com.raltatia.datacollection.measurement;

import android.os.Handler;

import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.base.CellLocationMeasurement;
import com.raltatia.datacollection.measurement.base.CurrentWifiMeasurement;
import com.raltatia.datacollection.measurement.base.NetworkStatusMeasurement;
import com.raltatia.datacollection.measurement.base.ServiceStateMeasurement;
import com.raltatia.datacollection.measurement.base.SignalStrengthMeasurement;
import com.raltatia.datacollection.measurement.base.WifiConnectedMeasurement;
import com.raltatia.datacollection.measurement.interfaces.HasRequiredListeners;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;
import com.raltatia.datacollection.measurement.interfaces.ResultListener;
import com.raltatia.datacollection.measurement.interfaces.SingleMeasurement;
import com.raltatia.datacollection.measurement.listeners.ListenerType;
import com.raltatia.datacollection.utils.Logger;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class UiMeasurement extends ListenableMeasurement implements HasRequiredListeners, SingleMeasurement
{
    /**
     * Created at class load with the no-argument Handler constructor. It posts to the Looper of
     * the thread that first loads this class, and that thread must have one.
     */
    private static Handler handler = new Handler();
    private static final SingleMeasurement[] measurements =  new SingleMeasurement[] {
                new SignalStrengthMeasurement(),
                new CellLocationMeasurement(),
                new CurrentWifiMeasurement(),
                new WifiConnectedMeasurement(),
                new ServiceStateMeasurement(),
                new NetworkStatusMeasurement()
    };
    private static CompositeMeasurementResult measurementResult;


    static Set<ResultListener> listeners = new CopyOnWriteArraySet<ResultListener>();
    /**
     * Computed once during static initialisation. It must come after measurements is assigned,
     * because static fields initialise in textual order.
     */
    private static long refreshDelay = maxDelay();
    /**
     * Runs refresh once. refresh does not post it again, so each perform produces one refresh.
     */
    private static Runnable refreshRunnable = new Runnable(){
        @Override
        public void run()
        {
            refresh();
        }
    };
    private static MeasurementTask currentTask;

    private static int maxDelay()
    {
        int max=-1;
        for(SingleMeasurement m:measurements)
        {
            max= Math.max(max,m.getTimeRequired());
        }
        return max;
    }

    /**
     * Set in perform so that the static refresh can reach notifyCallbacks, which belongs to an
     * instance.
     */
    private static UiMeasurement instance;

    private static void refresh()
    {
        if(currentTask == null) throw new IllegalStateException("Was perform not called?");
        CompositeMeasurementResult.Builder builder = ResultFactory.newBuilder();
        for(SingleMeasurement m:measurements)
        {
            if (m.getResult()!=null)
            {
                builder.add(m.getResult());
            }
        }
        measurementResult = builder.setName(currentTask.getName()).build();
        notifyListeners();
        instance.notifyCallbacks();
    }

    @Override
    public void perform(MeasurementTask task)
    {
        currentTask = task;
        for(SingleMeasurement m:measurements)
        {
            m.perform(task);
        }
        instance = this;
        // Assigned before posting, so the refresh that runs after refreshDelay milliseconds finds
        // both currentTask and instance set.
        handler.postDelayed(refreshRunnable, refreshDelay);
    }

    @Override
    public MeasurementResult getResult()
    {
        // Every read also fires this object's callbacks, so reading the result triggers them
        // again.
        notifyCallbacks();
        return measurementResult;
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.UI;
    }

    @Override
    public Set<ListenerType> getRequiredListeners()
    {
        Set<ListenerType> result = new HashSet<ListenerType>();
        for(SingleMeasurement m:measurements)
        {
            if(m instanceof HasRequiredListeners)
            {
                result.addAll(((HasRequiredListeners)m).getRequiredListeners());
            }
        }
        Logger.log("UiMeasurement","Nr required listeners ", result.size());
        return result;
    }

    @Override
    public int getTimeRequired()
    {
        // Recomputed on each call, unlike refreshDelay, which is fixed at class load.
        return maxDelay();
    }

    private static void notifyListeners()
    {
        for(ResultListener listener:listeners)
        {
            listener.onResult(measurementResult);
        }
    }
}
