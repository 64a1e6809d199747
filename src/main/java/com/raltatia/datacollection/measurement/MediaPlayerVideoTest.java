package com.raltatia.datacollection.measurement;

import com.raltatia.datacollection.configuration.ConfigurationManager;
import com.raltatia.datacollection.measurement.videotest.MediaPlayerConfig;
import com.raltatia.datacollection.measurement.videotest.UrlExtractor;
import com.raltatia.datacollection.measurement.videotest.UrlListener;
import com.raltatia.datacollection.measurement.videotest.VideoPlayerTest;
import com.raltatia.datacollection.utils.Logger;

/**
 * A video test played in android.media.MediaPlayer from the stream URL in its config.
 */
public class MediaPlayerVideoTest extends VideoTestMeasurement
{
    protected MediaPlayerConfig config;

    public MediaPlayerVideoTest(MediaPlayerConfig config)
    {
        this.config = config;
        videoTest = new VideoPlayerTest();
    }

    @Override
    public void perform(MeasurementTask task)
    {
        // As in WebVideoMeasurement, running is set after the super call has seen the previous state.
        super.perform(task);
        if (running)
        {
            Logger.log("CoreMediaPlayerVideoTest", "Test already running");
            return;
        }
        running = true;

        videoTest.setProgressListener(this);
        runTest();
    }

    /**
     * Plays the config's video URL. Subclasses first find that URL, then call this.
     */
    public void runTest()
    {
        videoTest.loadUrl(config.getVideoUrl());
    }

    /**
     * Plays the test's own video, else the provider's configured one, at the stream URL the server
     * gives for it; without an answer the test goes on with an empty URL.
     */
    protected void playProviderVideo()
    {
        String videoId = videoTest.getVideoId();
        if (videoId == null)
        {
            videoId = ConfigurationManager.getInstance().getVideoConfig(config.getProvider()).getVideoId();
        }
        new UrlExtractor().extract(videoId, new UrlListener()
        {
            @Override
            public void onUrl(String url)
            {
                config.setVideoUrl(url);
                videoTest.loadUrl(url);
            }

            @Override
            public void onFailure()
            {
                onUrl("");
            }
        });
    }

    @Override
    public Measurements.MeasurementType getType()
    {
        return config.getMeasurementType();
    }
}
