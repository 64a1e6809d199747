/*
 * Entry points for running and stopping measurements, plus the enums that name them. dispatch
 * passes a task to MeasurementDispatcher, and forward stops a continuous measurement.
 * MeasurementType maps each constant to a Measurement class and creates one instance per constant
 * on first use. It forwards perform, timing, listener, stop and result calls to that instance, so
 * the constant can be used wherever a Measurement is expected.
 */
package com.raltatia.datacollection.measurement;

import com.raltatia.datacollection.measurement.base.AppDataUsageMeasurement;
import com.raltatia.datacollection.measurement.base.BatteryMeasurement;
import com.raltatia.datacollection.measurement.base.CallInOutMeasurement;
import com.raltatia.datacollection.measurement.base.CallParametersMeasurement;
import com.raltatia.datacollection.measurement.base.CellLocationMeasurement;
import com.raltatia.datacollection.measurement.base.CellScanMeasurement;
import com.raltatia.datacollection.measurement.base.CurrentWifiMeasurement;
import com.raltatia.datacollection.measurement.base.DataUsageMeasurement;
import com.raltatia.datacollection.measurement.base.DeviceOnOffMeasurement;
import com.raltatia.datacollection.measurement.base.HumidityMeasurement;
import com.raltatia.datacollection.measurement.base.LightMeasurement;
import com.raltatia.datacollection.measurement.base.LocationMeasurement;
import com.raltatia.datacollection.measurement.base.PermissionMeasurement;
import com.raltatia.datacollection.measurement.base.PowerOnOffMeasurement;
import com.raltatia.datacollection.measurement.base.PressureMeasurement;
import com.raltatia.datacollection.measurement.base.ProximityMeasurement;
import com.raltatia.datacollection.measurement.base.PublicIpMeasurement;
import com.raltatia.datacollection.measurement.base.RecentLocationMeasurement;
import com.raltatia.datacollection.measurement.base.ScreenOnOffMeasurement;
import com.raltatia.datacollection.measurement.base.ServiceStateMeasurement;
import com.raltatia.datacollection.measurement.base.SignalStrengthMeasurement;
import com.raltatia.datacollection.measurement.base.SignificantMotionMeasurement;
import com.raltatia.datacollection.measurement.base.StepMeasurement;
import com.raltatia.datacollection.measurement.base.TemperatureMeasurement;
import com.raltatia.datacollection.measurement.base.TimeMeasurement;
import com.raltatia.datacollection.measurement.base.WifiConnectedMeasurement;
import com.raltatia.datacollection.measurement.base.WifiOnOffMeasurement;
import com.raltatia.datacollection.measurement.base.WifiScanningMeasurement;
import com.raltatia.datacollection.measurement.interfaces.ContinuousMeasurement;
import com.raltatia.datacollection.measurement.interfaces.Measurement;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;
import com.raltatia.datacollection.measurement.interfaces.SingleMeasurement;
import com.raltatia.datacollection.measurement.speedtest.SpeedTestMeasurement;
import com.raltatia.datacollection.scheduler.MeasurementDispatcher;
import com.raltatia.datacollection.utils.Logger;

public class Measurements
{
    /**
     * Null tasks and tasks without a measurement are dropped without any error. For example, a
     * task built from the name "EMPTY" has a null measurement and is not dispatched.
     */
    public void dispatch(MeasurementTask task)
    {
        if(task==null)
        {
            return;
        }
        if(task.getMeasurementType()!=null)
        {
            MeasurementDispatcher.getInstance().execute(task);
        }
    }

    /**
     * The task's measurement must implement ContinuousMeasurement or the cast throws
     * ClassCastException. MeasurementType constants always pass because the enum implements it.
     */
    public void forward(MeasurementTask measurementTask)
    {
        ContinuousMeasurement measurement = (ContinuousMeasurement) measurementTask.getMeasurementType();

        measurement.stop(measurementTask);

    }

    public static enum Phase
    {
        START("_a"), END("_b");

        final String suffix;

        Phase(String suffix)
        {
            this.suffix = suffix;
        }

        public String getSuffix()
        {
            return suffix;
        }
    }

    /**
     * Each constant holds at most one instance, shared by every caller through the constant.
     * BATTERY and CHECK_BATTERY_LEVEL name the same class, but each creates its own instance.
     * EMPTY and DAILY have no class and never get an instance.
     */
    public enum MeasurementType implements Measurement, ContinuousMeasurement, SingleMeasurement, Listenable
    {
        EMPTY(null),
        CORE(CompositeMeasurement.class),
        CORE_SESSION(SessionMeasurement.class),
        CORE_X_REPORT(ReportMeasurement.class),
        CORE_X_WIFISCAN(WifiScanMeasurement.class),
        CORE_X_SPEED(SpeedMeasurement.class),
        CORE_X_YOUTUBE_WEB_VIDEOTEST(YouTubeWebVideoTest.class),
        CORE_X_FACEBOOK_WEB_VIDEOTEST(FacebookWebVideoTest.class),
        CORE_X_NETFLIX_MEDIA_PLAYER_VIDEOTEST(NetflixMediaPlayerVideoTest.class),
        CORE_X_YOUTUBE_MEDIA_PLAYER_VIDEOTEST(YouTubePlayerTest.class),
        CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST(FacebookMediaPlayerVideoTest.class),
        CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST(RaltaTiaMediaPlayerVideoTest.class),
        CALL_IN_OUT(CallInOutMeasurement.class),
        DAILY(null),
        TIME(TimeMeasurement.class),
        DATA_USAGE(DataUsageMeasurement.class),
        APP_DATA_USAGE(AppDataUsageMeasurement.class),
        SIGNAL_STRENGTH(SignalStrengthMeasurement.class),
        CURRENT_CELL_LOC(CellLocationMeasurement.class),
        CURRENT_WIFI(CurrentWifiMeasurement.class),
        PRESSURE(PressureMeasurement.class),
        LIGHT(LightMeasurement.class),
        SIGNIFICANT_MOTION(SignificantMotionMeasurement.class),
        STEP_OCCURRED(StepMeasurement.class),
        SCREEN_ON_OFF(ScreenOnOffMeasurement.class),
        LOCATION(LocationMeasurement.class),
        UI(UiMeasurement.class),
        WIFI_ON_OFF(WifiOnOffMeasurement.class),
        WIFI_CONNECTED(WifiConnectedMeasurement.class),
        WIFI_SCAN(WifiScanningMeasurement.class),
        SERVICE_STATE(ServiceStateMeasurement.class),
        CALL_PARAMETERS(CallParametersMeasurement.class),
        HUMIDITY(HumidityMeasurement.class),
        PERMISSION_MEASUREMENT(PermissionMeasurement.class),
        TEMPERATURE(TemperatureMeasurement.class),
        BATTERY(BatteryMeasurement.class),
        SPEED(SpeedTestMeasurement.class),
        DEVICE_ON_OFF(DeviceOnOffMeasurement.class),
        CHECK_HAS_RECENT_LOCATION(RecentLocationMeasurement.class),
        CHECK_BATTERY_LEVEL(BatteryMeasurement.class),
        POWER_ON_OFF(PowerOnOffMeasurement.class),
        CELL_SCAN(CellScanMeasurement.class),
        PUBLIC_IP(PublicIpMeasurement.class),
        PROXIMITY(ProximityMeasurement.class);

        /**
         * Null until ensureInstantiated first runs for this constant; listenableInstance is the
         * same object viewed as Listenable.
         */
        Measurement instance;
        Listenable listenableInstance;
        final Class<? extends Measurement> measurementClass;

        MeasurementType(Class<? extends Measurement> measurementClass)
        {
            this.measurementClass = measurementClass;
        }

        // Lazily creates the measurement instance; EMPTY and DAILY have none
        private boolean ensureInstantiated()
        {
            // Returns before any reflection because these constants have no class, so instance
            // stays null for them.
            if (this == EMPTY || this == DAILY)
            {
                return true;
            }
            try
            {
                if (instance == null)
                {
                    Logger.log("MeasurementManager", "measurementType ", measurementClass);
                    // Uses the public no-argument constructor. Constructing some classes, such as
                    // CompositeMeasurement, reads ConfigurationManager, which must be initialised
                    // by then.
                    instance = measurementClass.newInstance();
                    // Every mapped class must implement Listenable. If it does not, this cast
                    // throws ClassCastException, and the catch blocks below do not handle it.
                    listenableInstance = (Listenable) instance;
                }
            }
            catch (InstantiationException e)
            {
                Logger.log("MeasurementManager", e,
                        "checkInstantiated() InstantiationException");
                // Both reflection failures are logged and rethrown unchecked, so callers see
                // IllegalStateException rather than a checked exception.
                throw new IllegalStateException(
                        "Could not retrieve measurement");
            }
            catch (IllegalAccessException e)
            {
                Logger.log("MeasurementManager", e,
                        "checkInstantiated() IllegalAccessException");
                throw new IllegalStateException(
                        "Have you made the constructor for this measurement private?");
            }
            return true;
        }

        /**
         * Returns the instance, creating it on first call, or null for EMPTY and DAILY.
         */
        public Measurement getMeasurement()
        {
            ensureInstantiated();
            return instance;
        }

        /**
         * Returns the raw Class of the mapped measurement without creating an instance; it is null
         * for EMPTY and DAILY.
         */
        public Class getMeasurementClass()
        {
            return measurementClass;
        }

        @Override
        public void perform(MeasurementTask task)
        {
            // EMPTY does nothing here, so tasks from getEmpty can be performed without effect.
            if (this != EMPTY)
            {
                ensureInstantiated();
                instance.perform(task);
            }
        }

        @Override
        public int getTimeRequired()
        {
            ensureInstantiated();
            return instance.getTimeRequired();
        }

        /**
         * Uses listenableInstance directly without creating it. getMeasurement, perform,
         * getTimeRequired or stop must have run for this constant first.
         */
        @Override
        public void addListener(Callback callback)
        {
            listenableInstance.addListener(callback);
        }

        @Override
        public void removeListener(Callback callback)
        {
            listenableInstance.removeListener(callback);
        }

        /**
         * Creates the instance if needed. The instance must implement ContinuousMeasurement or the
         * cast throws ClassCastException.
         */
        @Override
        public void stop(MeasurementTask task)
        {
            ensureInstantiated();
            ((ContinuousMeasurement) instance).stop(task);
        }

        /**
         * Does not create the instance. Until it exists, neither instanceof test matches and
         * IllegalStateException is thrown.
         */
        @Override
        public MeasurementResult getResult()
        {
            MeasurementResult result;
            if (instance instanceof ContinuousMeasurement)
            {
                result = ((ContinuousMeasurement) instance).getResult();
            }
            else if (instance instanceof SingleMeasurement)
            {
                result = ((SingleMeasurement) instance).getResult();

            }
            else
            {
                throw new IllegalStateException("We've tried to receive a single result for something that does not have one (perhaps it is a ScanMeasurement)");
            }
            return result;
        }

        /**
         * Returns this constant, so a MeasurementType reports itself as its own type.
         */
        @Override
        public MeasurementType getType()
        {
            return this;
        }
    }

}
