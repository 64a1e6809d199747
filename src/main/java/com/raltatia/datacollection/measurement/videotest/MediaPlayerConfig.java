package com.raltatia.datacollection.measurement.videotest;

import com.raltatia.datacollection.configuration.ConfigurationManager.VideoProvider;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;

/**
 * Which provider's video a MediaPlayer test plays, and the stream URL found for it.
 */
public class MediaPlayerConfig {

    private final VideoProvider provider;
    private final MeasurementType measurementType;
    private String videoUrl;

    public MediaPlayerConfig(VideoProvider provider, MeasurementType measurementType) {
        this.provider = provider;
        this.measurementType = measurementType;
    }

    public VideoProvider getProvider() {
        return provider;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    // Nothing sets a custom URL, so the provider's configured video is always played
    public String getCustomVideoUrl() {
        return null;
    }

    public MeasurementType getMeasurementType() {
        return measurementType;
    }
}
