/*
 * Sets up the RaltaTia MediaPlayer video test, which plays the provider's video at the stream URL
 * the server returns rather than a URL fixed in its config.
 */
package com.raltatia.datacollection.measurement;

import com.raltatia.datacollection.configuration.ConfigurationManager;
import com.raltatia.datacollection.measurement.videotest.MediaPlayerConfig;

public class RaltaTiaMediaPlayerVideoTest extends MediaPlayerVideoTest
{
    public RaltaTiaMediaPlayerVideoTest()
    {
        super(new MediaPlayerConfig(ConfigurationManager.VideoProvider.RALTATIA,
                Measurements.MeasurementType.CORE_X_RALTATIA_MEDIA_PLAYER_VIDEOTEST));
    }

    @Override
    public void runTest()
    {
        playProviderVideo();
    }
}
