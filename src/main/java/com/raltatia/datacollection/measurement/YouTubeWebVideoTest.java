/*
 * A WebVideoMeasurement preset for YouTube, using one static config with the YouTube player view,
 * the configured video id, the watch URL prefix and the YouTube web test type.
 */
package com.raltatia.datacollection.measurement;

import com.raltatia.datacollection.R;
import com.raltatia.datacollection.configuration.ConfigurationManager;
import com.raltatia.datacollection.measurement.videotest.WebVideoConfig;

public class YouTubeWebVideoTest extends WebVideoMeasurement {

    private static final int playerId = R.id.youtube_player;
    /**
     * Built when the class loads, so the video id is read from configuration once and shared by
     * every instance.
     */
    private static final WebVideoConfig youtubeWebConfig = new WebVideoConfig(playerId,
            ConfigurationManager.getInstance().getVideoConfig(ConfigurationManager.VideoProvider.YOUTUBE).getVideoId(),
            "", ConfigurationManager.VideoProvider.YOUTUBE, "http://www.youtube.com", "https://www.youtube.com/watch?v=",
            Measurements.MeasurementType.CORE_X_YOUTUBE_WEB_VIDEOTEST);

    public YouTubeWebVideoTest() {
        super(youtubeWebConfig);
    }
}
