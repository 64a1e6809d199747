/*
 * Wraps one SpeedTest per perform call. The test runs on its own thread, and its completion
 * listener, called on the main thread, copies the result and fires the callbacks. An aborted test
 * never calls back, so the callbacks do not fire and the previous result stays.
 */
package com.raltatia.datacollection.measurement.speedtest;

import com.raltatia.datacollection.configuration.ConfigurationManager;
import com.raltatia.datacollection.measurement.ListenableMeasurement;
import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;
import com.raltatia.datacollection.measurement.interfaces.SingleMeasurement;

/**
 * The plain speed test: runs one SpeedTest against the task's server, or the configured one, and
 * fires its callbacks when the result is in.
 */
public class SpeedTestMeasurement extends ListenableMeasurement implements SingleMeasurement
{
    private SpeedTestResult result;

    @Override
    public void perform(MeasurementTask task)
    {
        final SpeedTest test = new SpeedTest(ConfigurationManager.getInstance(), task.getLocation());
        test.setListener(new CompletionListener()
        {
            @Override
            public void onComplete()
            {
                // Read only once the test has finished, after SpeedTest has set its result.
                result = test.getResult();
                notifyCallbacks();
            }
        });
        test.perform(task);
    }

    @Override
    public MeasurementResult getResult()
    {
        return result;
    }

    @Override
    public int getTimeRequired()
    {
        // A test built without a location only to ask for its timeout: 50000 ms from SpeedTest's
        // constants plus two legs, so with speed.leg.ms at 10000 this gives 70000.
        return new SpeedTest(ConfigurationManager.getInstance(), null).getTimeout();
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.SPEED;
    }
}
