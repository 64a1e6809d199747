package com.raltatia.datacollection.measurement;

import com.raltatia.datacollection.configuration.ConfigurationManager;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.videotest.MediaPlayerConfig;
import com.raltatia.datacollection.measurement.videotest.UrlExtractor;
import com.raltatia.datacollection.measurement.videotest.UrlListener;

public class FacebookMediaPlayerVideoTest extends MediaPlayerVideoTest
{

    /**
     * Static and shared by all instances, so the URL written by onUrlResolved applies to every
     * instance.
     */
    private static MediaPlayerConfig testDescriptor = new MediaPlayerConfig(ConfigurationManager.VideoProvider.FACEBOOK,
            MeasurementType.CORE_X_FACEBOOK_MEDIA_PLAYER_VIDEOTEST);
    private int retryCount = 0;

    public FacebookMediaPlayerVideoTest()
    {
        super(testDescriptor);
    }

    @Override
    public void runTest()
    {
        // A custom URL in the config takes precedence over the Facebook video setting from
        // ConfigurationManager.
        String absoluteUrl = config.getCustomVideoUrl();
        if (absoluteUrl == null)
        {
            absoluteUrl = ConfigurationManager.getInstance().getVideoConfig(testDescriptor.getProvider()).getVideoId();
        }
        final String currentUrl = absoluteUrl;
        final UrlExtractor resolver = new UrlExtractor();
        resolver.extract(absoluteUrl, new UrlListener()
                {
                    @Override
                    public void onUrl(String url)
                    {
                        onUrlResolved(url);
                                    // Reset so the next runTest gets the full retry allowance.
                                    retryCount = 0;

                    }

                    // Retries the resolution, giving up with an empty URL after more than 5 retries
                    @Override
                    public void onFailure()
                    {
                        // Counting starts at 0 and giving up happens at 6. That makes the initial
                        // attempt plus 6 retries, 7 resolve calls in total.
                        if (retryCount> 5)
                        {
                            // The test still starts, just with an empty URL.
                            onUrlResolved("");
                            retryCount = 0;
                        }
                        else
                        {
                            retryCount++;
                            resolver.extract(currentUrl, this);
                        }

                    }
                }
        );

    }

    private void onUrlResolved(String url)
    {
        // The URL is stored on the shared descriptor before the base runTest runs.
        testDescriptor.setVideoUrl(url);

        super.runTest();
    }

}
