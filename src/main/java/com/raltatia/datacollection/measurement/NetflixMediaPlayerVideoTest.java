/*
 * Sets up the Netflix MediaPlayer video test, which plays the provider's video at the stream URL
 * the server returns rather than a URL fixed in its config.
 */
package com.raltatia.datacollection.measurement;

import com.raltatia.datacollection.configuration.ConfigurationManager;
import com.raltatia.datacollection.measurement.videotest.MediaPlayerConfig;

public class NetflixMediaPlayerVideoTest extends MediaPlayerVideoTest
{
    public NetflixMediaPlayerVideoTest()
    {
        super(new MediaPlayerConfig(ConfigurationManager.VideoProvider.NETFLIX,
                Measurements.MeasurementType.CORE_X_NETFLIX_MEDIA_PLAYER_VIDEOTEST));
    }

    @Override
    public void runTest()
    {
        playProviderVideo();
    }
}
