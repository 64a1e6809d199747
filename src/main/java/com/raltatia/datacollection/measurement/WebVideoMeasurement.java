/*
 * Drives a browser-based video test from a WebVideoConfig. The constructor builds a WebVideoTest;
 * perform runs the inherited steps and then, if no test is running, sets running and the player id
 * and loads the watch URL. A progress value of zero is also reported as a stall.
 */
package com.raltatia.datacollection.measurement;

import com.raltatia.datacollection.measurement.videotest.WebVideoConfig;
import com.raltatia.datacollection.measurement.videotest.WebVideoTest;
import com.raltatia.datacollection.utils.Logger;

public class WebVideoMeasurement extends VideoTestMeasurement {

    private WebVideoConfig webVideoConfig;

    public WebVideoMeasurement(WebVideoConfig webVideoConfig) {
        this.webVideoConfig = webVideoConfig;
        videoTest = new WebVideoTest(webVideoConfig);
    }

    @Override
    public void perform(MeasurementTask task) {
        super.perform(task);
        if (running) {
            Logger.log("CoreWebVideoMeasurement", "Test already running");
            return;
        }
        // Set here and cleared by the parent's completion listener.
        running = true;

        videoTest.setPlayerId(webVideoConfig.getPlayerId());
        startTest();
    }

    private void startTest() {
        // The config's video id is replaced by the test's before the URL is built, so the URL is
        // the watch prefix plus that id.
        webVideoConfig.setVideoId(videoTest.getVideoId());
        videoTest.loadUrl(webVideoConfig.getWatchUrl() + webVideoConfig.getVideoId());
        videoTest.setProgressListener(this);
    }

    @Override
    public Measurements.MeasurementType getType() {
        return webVideoConfig.getMeasurementType();
    }

    @Override
    public void onProgress(final int seek) {
        super.onProgress(seek);

        if(seek == 0) {
            // Zero never passes the threshold check in super.onProgress, so it only reports a
            // stall.
            videoTest.onStalled();
        }

    }
}
