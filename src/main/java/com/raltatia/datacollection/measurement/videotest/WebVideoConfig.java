package com.raltatia.datacollection.measurement.videotest;

import com.raltatia.datacollection.configuration.ConfigurationManager.VideoProvider;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;

/**
 * A web video test: the player's id (a raw resource id names an HTML player page to load), the
 * video, the page's base URL and the watch URL the video id is appended to.
 */
public class WebVideoConfig {

    private final int playerId;
    private final String configuredVideoId;
    private String videoId;
    private final String appId;
    private final String baseUrl;
    private final String watchUrl;
    private final MeasurementType measurementType;

    public WebVideoConfig(int playerId, String videoId, String appId, VideoProvider provider, String baseUrl,
                          String watchUrl, MeasurementType measurementType) {
        this.playerId = playerId;
        this.configuredVideoId = videoId;
        this.appId = appId;
        this.baseUrl = baseUrl;
        this.watchUrl = watchUrl;
        this.measurementType = measurementType;
    }

    public int getPlayerId() {
        return playerId;
    }

    // A test without its own video id plays the configured one
    public String getVideoId() {
        return videoId != null ? videoId : configuredVideoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getAppId() {
        return appId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getWatchUrl() {
        return watchUrl;
    }

    public MeasurementType getMeasurementType() {
        return measurementType;
    }
}
