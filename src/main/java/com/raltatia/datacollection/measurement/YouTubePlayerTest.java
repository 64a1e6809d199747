/*
 * Resolves a stream URL for a YouTube video before running the shared media-player test. runTest
 * takes the video id from videoTest, or from configuration when that is null, asks UrlExtractor
 * for the URL, stores it in the static YouTube config and then runs the parent runTest.
 */
package com.raltatia.datacollection.measurement;

import com.raltatia.datacollection.configuration.ConfigurationManager;
import com.raltatia.datacollection.measurement.videotest.MediaPlayerConfig;
import com.raltatia.datacollection.measurement.videotest.UrlExtractor;
import com.raltatia.datacollection.measurement.videotest.UrlListener;

public class YouTubePlayerTest extends MediaPlayerVideoTest {

    /**
     * Static, so every instance writes its video URL into the same config.
     */
    private static MediaPlayerConfig youtubeConfig = new MediaPlayerConfig(ConfigurationManager.VideoProvider.YOUTUBE, Measurements.MeasurementType.CORE_X_YOUTUBE_MEDIA_PLAYER_VIDEOTEST);
    private int retryCount = 0;

    public YouTubePlayerTest() {
        super(youtubeConfig);
    }

    @Override
    public void runTest() {

        String videoId = videoTest.getVideoId();
        if(videoId == null)
        {
            videoId = ConfigurationManager.getInstance().getVideoConfig(youtubeConfig.getProvider()).getVideoId();
        }

        final UrlExtractor extractor = new UrlExtractor();
        // Each retry uses this first resolved id.
        final String originalId = videoId;

        extractor.extract(videoId, new UrlListener() {
            @Override
            public void onUrl(String url) {
                storeResult(url);
                // Reset so the next run starts counting from zero.
                retryCount = 0;
            }

            // Retries the extraction up to 20 times, then goes on with an empty url
            @Override
            public void onFailure() {
                // Traced: counts 0 to 20 each lead to another extract, so once the first call and
                // 21 retries have failed, the 22nd failure stores an empty url.
                if (retryCount > 20) {
                    storeResult("");
                    retryCount = 0;
                } else {
                    retryCount++;
                    extractor.extract(originalId, this);
                }
            }
        });
    }

    private void storeResult(String url) {
        youtubeConfig.setVideoUrl(url);
        super.runTest();
    }
}
