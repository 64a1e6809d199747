/*
 * Adds a seek threshold to the video measurement: after the parent perform, it reads the threshold
 * from settings, hands it to videoTest and resets the trigger.
 */
package com.raltatia.datacollection.measurement;

import com.raltatia.datacollection.configuration.ConfigurationManager;
import com.raltatia.datacollection.measurement.videotest.VideoPlayerTest;
import com.raltatia.datacollection.utils.Logger;

public class VideoTestMeasurement extends VideoMeasurement
        implements VideoPlayerTest.ProgressListener {

    public int threshold;
    private boolean triggered = false;

    @Override
    public void perform(MeasurementTask task) {
        super.perform(task);

        if(running)
        {
            Logger.log("CoreVideoTestMeasuremen", "Test already running");
            return;
        }

        threshold = ConfigurationManager.getInstance().getSettings().getVideoSeekThreshold();
        videoTest.setThreshold(threshold);
        triggered = false;
    }

    // Ends the playback once, when the progress first passes the threshold
    @Override
    public void onProgress(int seek) {
        // With threshold 30, seek 31 ends playback once; later values do nothing until the next
        // perform resets triggered.
        if (seek > 0 && seek > threshold && !triggered) {
            triggered = true;
            videoTest.finishPlayback();
        }
    }

}
