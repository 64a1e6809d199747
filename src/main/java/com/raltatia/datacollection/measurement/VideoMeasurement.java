/*
 * Runs a video playback test alongside network, device and location measurements and stores the
 * merged result in the video table. perform starts a CompositeMeasurement, a DeviceInfoMeasurement
 * and a LocationMeasurement on a disabled copy of the task. It then wraps the task as an
 * ExtendedTask and runs a VideoTask over the videoTest that a subclass supplies. The VideoTask
 * completion listener saves one VideoRoutine per telephony-manager result, notifies listeners, may
 * upload, and then calls notifyCallbacks, which a chaining SpeedMeasurement waits on.
 */
package com.raltatia.datacollection.measurement;

import android.database.Cursor;
import android.os.Build;

import com.raltatia.datacollection.measurement.base.DeviceInfoMeasurement;
import com.raltatia.datacollection.measurement.base.LocationMeasurement;
import com.raltatia.datacollection.measurement.base.LocationResult;
import com.raltatia.datacollection.measurement.interfaces.MeasurementDatabase;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;
import com.raltatia.datacollection.measurement.interfaces.Performable;
import com.raltatia.datacollection.measurement.interfaces.Storable;
import com.raltatia.datacollection.measurement.interfaces.Uploadable;
import com.raltatia.datacollection.measurement.speedtest.CompletionListener;
import com.raltatia.datacollection.measurement.speedtest.SpeedTest;
import com.raltatia.datacollection.measurement.types.DataType;
import com.raltatia.datacollection.measurement.videotest.VideoPlayerTest;
import com.raltatia.datacollection.measurement.videotest.VideoTask;
import com.raltatia.datacollection.upload.UploadManager;
import com.raltatia.datacollection.upload.Uploader;
import com.raltatia.datacollection.utils.DataStore;
import com.raltatia.datacollection.utils.DbUtils;
import com.raltatia.datacollection.utils.Logger;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoMeasurement extends ListenableMeasurement
        implements Performable, Storable, Uploadable {

    /**
     * Static and protected, so it is shared with subclasses. This class only clears it.
     * WebVideoMeasurement and MediaPlayerVideoTest set it.
     */
    protected static boolean running = false;

    private CompositeMeasurement runner;
    private VideoTask videoTask;
    /**
     * Set by subclasses such as WebVideoMeasurement and handed to each new VideoTask.
     */
    protected VideoPlayerTest videoTest;
    /**
     * Null until the first completion; holds the last routine built.
     */
    private VideoRoutine result;

    private DeviceInfoMeasurement deviceInfo;
    private LocationMeasurement locationMeasurement;


    /**
     * Copy-on-write, so the list may change while notifyListeners iterates; nothing in this class
     * adds to it.
     */
    private List<CompletionListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public Set<DataType> getDataTypes() {
        return new CompositeMeasurement().getDataTypes();
    }

    @Override
    public MeasurementResult getResult() {
        return result;
    }

    @Override
    public void perform(MeasurementTask task) {
        // A null task is ignored: nothing runs and no callback fires.
        if (task != null) {
            // A manual test aborts the running speed test, any other test is skipped
            if (running) {
                Logger.log("CoreVideoMeasurement", "Test already running");
                if (task.getName().equals("manual")) {
                    // Unlike the skip path, a manual task goes on to start a new run after the
                    // abort.
                    SpeedTest.abortRunningTest();
                } else {
                    return;
                }
            }

            // Sub-measurements get a disabled copy; the listener later checks the ExtendedTask's
            // enabled flag instead.
            MeasurementTask copiedTask = new MeasurementTask(task);
            copiedTask.setEnabled(false);

            runner = new CompositeMeasurement();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                runner.performMultiSim(copiedTask, null);
            } else {
                runner.perform(copiedTask);
            }

            deviceInfo = new DeviceInfoMeasurement();
            deviceInfo.perform(copiedTask);
            locationMeasurement = new LocationMeasurement();
            locationMeasurement.perform(copiedTask);

            task.setTimestamp(System.currentTimeMillis());

            ExtendedTask extendedTask;
            // An ExtendedTask is used as it is and any other task is wrapped; its getResult is
            // handed to VideoTask together with the player.
            if (task instanceof ExtendedTask) {
                extendedTask = (ExtendedTask) task;
            } else {
                extendedTask = new ExtendedTask(task);
            }

            videoTask =
                    new VideoTask(
                            this.videoTest,
                            extendedTask.getResult());

            videoTask.setListener(new CompletionListener() {
                @Override
                public void onComplete() {

                    // Cleared on every completion, including when extendedTask is disabled.
                    running = false;

                    Logger.log("CoreVideoMeasurement", "onComplete");
                    // A disabled task saves, notifies listeners and uploads nothing, but
                    // notifyCallbacks below still runs.
                    if (extendedTask.isEnabled()) {

                        // One VideoRoutine per telephony-manager result, each saved as its own
                        // video row.
                        for (MeasurementResult item : runner.getResultsByTelephonyManager().values()) {
                            CompositeMeasurementResult measurementRecord = (CompositeMeasurementResult) item;
                            if (measurementRecord != null) {
                                measurementRecord.setTaskName(extendedTask.getName());

                                // Prefer the location taken during the test if it has one
                                LocationResult location = (LocationResult) locationMeasurement.getResult();
                                // A latitude of exactly 0 counts as no fix and keeps the
                                // composite's own location.
                                if (location.getLocation() != null &&
                                        location.getLocation().getLatitude() != 0) {

                                    Logger.log("CoreVideoMeasurement", "Replace location with a new value");
                                    measurementRecord.putResult(LocationResult.class, location);
                                }
                            }

                            result = VideoRoutine.builder()
                                    .addMeasurement(videoTask.getResult())
                                    .addMeasurement(measurementRecord)
                                    .addMeasurement(deviceInfo.getResult())
                                    .build();

                            Logger.log("CoreVideoMeasurement", "Saving video measurement");
                            // Saved through the VideoDatabase singleton, the same store that
                            // getDataStore and getCursor use.
                            VideoDatabase.getInstance().saveMeasurement(result);
                        }

                        notifyListeners();

                        // The upload check uses getType, so a subclass override changes which type
                        // is checked and uploaded.
                        if (UploadManager.getInstance().shouldUpload(
                                VideoMeasurement.this.getType())) {
                            new Uploader.UploadTask(
                                    VideoMeasurement.this.getType(),
                                    VideoMeasurement.this,
                                    (MeasurementDatabase) VideoMeasurement.this.getDataStore(),
                                    Uploader.Priority.IMMEDIATE)
                                    .execute();
                        }

                    }
                    // Callers such as SpeedMeasurement learn here that the video test is done.
                    notifyCallbacks();
                }
            });
            // Runs with the extended task, whose enabled flag decides whether anything is saved.
            videoTask.perform(extendedTask);
        }
    }



    @Override
    public int getTimeRequired() {
        // For example, 40 from the composite and a video timeout of 90 give 90.
        return Math.max(runner.getTimeRequired(), videoTask.getTimeout());
    }


    @Override
    public Measurements.MeasurementType getType() {
        // Fixed to the YouTube media-player type here; WebVideoMeasurement overrides it from its
        // config.
        return Measurements.MeasurementType.CORE_X_YOUTUBE_MEDIA_PLAYER_VIDEOTEST;
    }

    @Override
    public DataStore getDataStore() {
        return VideoDatabase.getInstance();
    }

    @Override
    public String getTableName() {
        return "video";
    }

    @Override
    public Cursor getCursor() {
        // Newest 3000 rows, highest _id first.
        String query = "select * from " + getTableName() + " order by _id desc limit 3000";
        return VideoDatabase.getInstance().getDatabase().rawQuery(query, null);
    }

    @Override
    public void deleteRows(int from, int to) {
        // Both bounds are inclusive: from 2 to 4 removes _id 2, 3 and 4.
        DbUtils.execSql(VideoDatabase.getInstance().getDatabase(), "delete from " + getTableName() + " where _id >= " + from + " AND _id <= " + to);
        DbUtils.afterRowsDeleted(VideoDatabase.getInstance(), getTableName());
    }

    public void notifyListeners() {
        // Listeners run in the order they were added, on the completion thread.
        for (CompletionListener callback : listeners) {
            callback.onComplete();
        }
    }
}
