package com.raltatia.datacollection.measurement;

import com.raltatia.datacollection.R;
import com.raltatia.datacollection.configuration.ConfigManager;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.videotest.WebVideoTestConfig;

public class FacebookWebVideoTest extends WebVideoMeasurement
{
    /**
     * Built once at class load. The video URL is read from ConfigManager at that moment, so
     * ConfigManager must be ready by then, and later setting changes do not reach this descriptor.
     */
    private static final WebVideoTestConfig descriptor = new WebVideoTestConfig(
            R.raw.facebook_player,
            ConfigManager.getInstance().getVideoSettings(ConfigManager.VideoPlatform.FACEBOOK).getUrl(),
            "YOUR_FACEBOOK_APP_ID",
            ConfigManager.VideoPlatform.FACEBOOK,
            "http://www.facebook.com",
            "http://www.facebook.com/facebook/videos/",
            MeasurementType.CORE_X_FACEBOOK_WEB_VIDEOTEST);

    public FacebookWebVideoTest()
    {
        super(descriptor);
    }
}
