/*
 * Runs a speed test alongside network, device and location measurements, then stores, uploads and
 * reports the merged record. perform starts a CompositeMeasurement, a DeviceInfoMeasurement and a
 * LocationMeasurement on a disabled copy of the task, then starts a SpeedTest on the original
 * task. The SpeedTest completion listener merges the results into one SpeedRoutine per
 * telephony-manager entry and saves each to SpeedDatabase. For non-manual tasks it may then chain
 * a video measurement picked from the configured provider, with notifyCallbacks firing when that
 * video run ends or at once when video tests are off. A static running flag, shared by every
 * instance, keeps runs from overlapping.
 */
package com.raltatia.datacollection.measurement;

import android.database.Cursor;
import android.os.Build;

import com.raltatia.datacollection.configuration.ConfigurationManager;
import com.raltatia.datacollection.measurement.base.DeviceInfoMeasurement;
import com.raltatia.datacollection.measurement.base.LocationMeasurement;
import com.raltatia.datacollection.measurement.base.LocationResult;
import com.raltatia.datacollection.measurement.interfaces.MeasurementDatabase;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;
import com.raltatia.datacollection.measurement.interfaces.Performable;
import com.raltatia.datacollection.measurement.interfaces.Storable;
import com.raltatia.datacollection.measurement.interfaces.TypedMeasurement;
import com.raltatia.datacollection.measurement.interfaces.Uploadable;
import com.raltatia.datacollection.measurement.speedtest.CompletionListener;
import com.raltatia.datacollection.measurement.speedtest.SpeedTest;
import com.raltatia.datacollection.measurement.types.DataType;
import com.raltatia.datacollection.upload.UploadManager;
import com.raltatia.datacollection.upload.Uploader;
import com.raltatia.datacollection.utils.DataStore;
import com.raltatia.datacollection.utils.DbUtils;
import com.raltatia.datacollection.utils.Logger;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpeedMeasurement extends ListenableMeasurement
        implements Performable, Storable, Uploadable {

    private static final String logTag = SpeedMeasurement.class.getSimpleName();
    /**
     * Class-wide, so all SpeedMeasurement instances see one flag; perform sets it and only the
     * completion listener clears it.
     */
    private static boolean running = false;
    /**
     * Replaced on each perform; read later by the completion listener and by getTimeRequired.
     */
    private CompositeMeasurement runner;

    private DeviceInfoMeasurement deviceInfo;

    private LocationMeasurement locationMeasurement;
    private SpeedTest speedTest;
    private SpeedRoutine result;
    /**
     * Newest 3000 rows of the speed table, highest _id first; getCursor runs it.
     */
    String speedQuery = "select * from speed order by _id desc limit 3000";

    @Override
    public Set<DataType> getDataTypes() {
        // Data types come from a new, unperformed CompositeMeasurement, not from the runner of the
        // current test.
        return new CompositeMeasurement().getDataTypes();
    }

    @Override
    public MeasurementResult getResult() {
        // Null until a completion has built a SpeedRoutine; with several telephony-manager entries
        // it holds the last one built.
        return result;
    }

    @Override
    public void perform(MeasurementTask task) {
        // A manual test aborts the one already running, any other test is skipped
        if (running) {
            Logger.log(logTag, "Test already running");
            if (!task.getName().equals("manual")) {
                return;
            } else {
                SpeedTest.abortRunningTest();
            }
        }
        running = true;

        // Sub-measurements get a copy with enabled set to false, while the original task keeps its
        // flag; the completion listener reads task.isEnabled(), not the copy's.
        MeasurementTask speedTask = new MeasurementTask(task);
        speedTask.setEnabled(false);

        runner = new CompositeMeasurement();
        // From API 24 (N) the composite runs through performMultiSim with null options. Earlier
        // versions use plain perform.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            runner.performMultiSim(speedTask, null);
        } else {
            runner.perform(speedTask);
        }

        deviceInfo = new DeviceInfoMeasurement();
        deviceInfo.perform(speedTask);

        locationMeasurement = new LocationMeasurement();
        locationMeasurement.perform(speedTask);


        task.setTimestamp(System.currentTimeMillis());

        // SpeedTest gets the configuration singleton and the location carried by the original
        // task.
        speedTest = new SpeedTest(
                ConfigurationManager.getInstance(),
                task.getLocation());

        // The listener is attached before speedTest.perform, so a completion reported during
        // perform is still caught.
        speedTest.setListener(new CompletionListener() {
            @Override
            public void onComplete() {
                // Cleared before saving and uploading, so a new perform can start even if the
                // steps below throw.
                running = false;

                Logger.log(logTag, "onComplete");
                // A disabled task saves nothing, notifies no listener and uploads nothing, but the
                // video chaining below still runs.
                if (task.isEnabled()) {

                    // One SpeedRoutine is built and saved per telephony-manager result: two
                    // entries give two speed rows, which share the same speed and device results.
                    for (MeasurementResult item : runner.getResultsByTelephonyManager().values()) {
                        CompositeMeasurementResult measurementRecord = (CompositeMeasurementResult) item;
                        // A composite that has not finished yet gives no record; the routine is
                        // then built from the speed and device results only, as in VideoMeasurement.
                        if (measurementRecord != null) {
                            measurementRecord.setTaskName(task.getName());

                            // Prefer the location taken during the test if it has one
                            LocationResult location = (LocationResult) locationMeasurement.getResult();
                            // A latitude of exactly 0 counts as no fix, so such a location leaves
                            // the composite's own location in place.
                            if (location.getLocation() != null &&
                                location.getLocation().getLatitude() != 0) {
                                Logger.log(logTag, "Replace location with a new value");

                                measurementRecord.putResult(LocationResult.class, location);
                            }
                        }

                        // addMeasurement drops nulls, so a missing speed, composite or device
                        // result only leaves its columns out of the row.
                        result = SpeedRoutine.builder()
                                .addMeasurement(speedTest.getResult())
                                .addMeasurement(measurementRecord)
                                .addMeasurement(deviceInfo.getResult())
                                .build();

                        Logger.log(logTag, "Saving speed measurement");
                        SpeedDatabase.getInstance().saveMeasurement(result);
                    }

                    // Runs after the loop, whether or not any row was written, for example when
                    // the result map is empty.
                    notifyListeners();

                    // Uploads straight after saving when UploadManager allows it for CORE_X_SPEED,
                    // using this measurement's SpeedDatabase and IMMEDIATE priority.
                    if (UploadManager.getInstance().shouldUpload(SpeedMeasurement.this.getType())) {
                        new Uploader.UploadTask(SpeedMeasurement.this.getType(),
                                SpeedMeasurement.this,
                                (MeasurementDatabase) SpeedMeasurement.this.getDataStore(),
                                Uploader.Priority.IMMEDIATE)
                                .execute();
                    }
                }

                // Scheduled speed tests are followed by a video test
                if (!task.getName().equalsIgnoreCase("manual"))
                {
                    Logger.log(logTag, "Video-GL onComplete() returned: ConfigurationManager.getInstance().shouldVideoTestRun(): " +
                            ConfigurationManager.getInstance().shouldVideoTestRun());

                    if (ConfigurationManager.getInstance().shouldVideoTestRun()) {
                        ConfigurationManager.VideoTestConfig config = ConfigurationManager.getInstance().getVideoTestConfig();

                        // The provider name is compared case-insensitively with the four
                        // VideoProvider names; a name that matches none leaves measurement null,
                        // so no video runs and no callback fires.
                        TypedMeasurement measurement = null;
                        if (config.getProviderName().equalsIgnoreCase(ConfigurationManager.VideoProvider.FACEBOOK.getName()))
                        {
                            measurement = Measurements.MeasurementType.CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST.getMeasurement();
                        }
                        else if (config.getProviderName().equalsIgnoreCase(ConfigurationManager.VideoProvider.YOUTUBE.getName()))
                        {
                            measurement = Measurements.MeasurementType.CORE_X_YOUTUBE_MEDIA_PLAYER_VIDEOTEST.getMeasurement();
                        }
                        else if (config.getProviderName().equalsIgnoreCase(ConfigurationManager.VideoProvider.NETFLIX.getName()))
                        {
                            measurement = Measurements.MeasurementType.CORE_X_NETFLIX_MEDIA_PLAYER_VIDEOTEST.getMeasurement();
                        }
                        else if (config.getProviderName().equalsIgnoreCase(ConfigurationManager.VideoProvider.RALTATIA.getName()))
                        {
                            measurement = Measurements.MeasurementType.CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST.getMeasurement();
                        }

                        if (measurement != null) {

                            // The video task is named after the provider and carries the chosen
                            // measurement's type and the configured parameters.
                            ExtendedTask t =
                                    new ExtendedTask(config.getProviderName(),
                                            measurement.getType(),
                                            null,
                                            true,
                                            config.getParameters());

                            // The cast requires every measurement type picked above to implement
                            // Listenable.
                            final Listenable video = (Listenable) measurement;
                            video.addListener(new Callback() {
                                @Override
                                public void run() {
                                    // Once only: the video measurement is shared by later runs
                                    video.removeListener(this);
                                    SpeedMeasurement.this.notifyCallbacks();
                                }
                            });

                            // notifyCallbacks runs when this video measurement finishes, or
                            // directly when the video test is switched off. It is not called for
                            // an unmatched provider or a manual task.
                            measurement.perform(t);
                        } else {
                            Logger.log(logTag, "Video test won't run, measurement = null");
                        }
                    } else {
                        Logger.log(logTag, "Video test won't run, shouldVideoTestRun() = false");
                        SpeedMeasurement.this.notifyCallbacks();
                    }
                }
                else
                {
                    Logger.log(logTag, "Video-test will not run after a manual speedtest!");
                }

            }
        });

        // Runs with the original task, not the disabled copy, so its timestamp and location are
        // the ones set above.
        speedTest.perform(task);
    }

    /**
     * Takes the larger of the two needs: for example 30 from the composite and 60 from the
     * speed-test timeout give 60.
     */
    @Override
    public int getTimeRequired() {
        // Reads runner and speedTest, which are only set by perform.
        return Math.max(runner.getTimeRequired(), speedTest.getTimeout());
    }

    @Override
    public Measurements.MeasurementType getType() {
        // This type also drives the upload check and the UploadTask after each save.
        return Measurements.MeasurementType.CORE_X_SPEED;
    }

    @Override
    public DataStore getDataStore() {
        return SpeedDatabase.getInstance();
    }

    @Override
    public String getTableName() {
        // Has to match the table named in speedQuery and in deleteRows.
        return "speed";
    }

    @Override
    public Cursor getCursor() {
        // Reads through the same SpeedDatabase singleton that saveMeasurement writes to.
        return SpeedDatabase.getInstance()
                .getDatabase().rawQuery(speedQuery, null);
    }

    /**
     * Notified after each enabled completion; the copy-on-write list lets listeners be added while
     * notifyListeners is iterating.
     */
    private List<CompletionListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void deleteRows(int from, int to) {
        // Both bounds are inclusive: from 5 to 8 removes _id 5, 6, 7 and 8.
        DbUtils.execSql(SpeedDatabase.getInstance().getDatabase(),
                "delete from " + getTableName() + " where _id>=" + from + " AND _id<=" + to);
        DbUtils.afterRowsDeleted(SpeedDatabase.getInstance(), getTableName());
    }

    public void addListener(CompletionListener listener) {
        listeners.add(listener);
    }

    public void notifyListeners() {
        for (CompletionListener callback : listeners) {
            // Listeners run in the order they were added, on whichever thread calls this.
            callback.onComplete();
        }
    }
}
