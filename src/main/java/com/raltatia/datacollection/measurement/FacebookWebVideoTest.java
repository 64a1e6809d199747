package com.raltatia.datacollection.measurement;

import com.raltatia.datacollection.R;
import com.raltatia.datacollection.configuration.ConfigurationManager;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.videotest.WebVideoConfig;

public class FacebookWebVideoTest extends WebVideoMeasurement
{
    /**
     * Built once at class load. The video id is read from ConfigurationManager at that moment, so
     * ConfigurationManager must be ready by then, and later setting changes do not reach this descriptor.
     */
    private static final WebVideoConfig descriptor = new WebVideoConfig(
            R.raw.facebook_player,
            ConfigurationManager.getInstance().getVideoConfig(ConfigurationManager.VideoProvider.FACEBOOK).getVideoId(),
            "YOUR_FACEBOOK_APP_ID",
            ConfigurationManager.VideoProvider.FACEBOOK,
            "http://www.facebook.com",
            "http://www.facebook.com/facebook/videos/",
            MeasurementType.CORE_X_FACEBOOK_WEB_VIDEOTEST);

    public FacebookWebVideoTest()
    {
        super(descriptor);
    }
}
