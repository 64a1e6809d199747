/*
 * Loads the settings properties on first use into one shared instance and turns their string
 * values into booleans, ints, longs and small value holders for video and data-usage settings.
 * Every getter goes through get, so a missing key reads as an empty string and never as null.
 * Settings and MeasurementConfig are inner classes, so each is made from an instance and reads
 * that instance's properties.
 */
package com.raltatia.datacollection.configuration;

import com.raltatia.datacollection.DataCollection;
import com.raltatia.datacollection.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the shipped settings file (res/raw/settings.properties) once, through
 * DataCollection.appContext, and hands out its values.
 */
public class ConfigurationManager
{
    /**
     * Stays null if the constructor throws, so the next getInstance call tries the load again.
     */
    private static ConfigurationManager instance;
    private final Properties properties = new Properties();

    private ConfigurationManager()
    {
        // DataCollection.appContext must already be set, or this dereference throws before any
        // stream is opened; try-with-resources closes the stream on both paths.
        try (InputStream in = DataCollection.appContext.getResources().openRawResource(R.raw.settings))
        {
            properties.load(in);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Could not read the settings", e);
        }
    }

    public static synchronized ConfigurationManager getInstance()
    {
        if (instance == null)
        {
            instance = new ConfigurationManager();
        }
        return instance;
    }

    public String get(String key)
    {
        // A missing key gives "" and surrounding whitespace is dropped, e.g. " 5 " becomes "5".
        return properties.getProperty(key, "").trim();
    }

    public int getInt(String key)
    {
        // Throws NumberFormatException when the key is missing or not an integer, since the empty
        // default does not parse.
        return Integer.parseInt(get(key));
    }

    /**
     * The server that speed tests, URL look-ups, public-IP checks and uploads talk to.
     */
    public String getServerUrl()
    {
        return get("server.url");
    }

    public boolean shouldVideoTestRun()
    {
        // parseBoolean is true only for "true" in any letter case, so a missing key or any other
        // text means false.
        return Boolean.parseBoolean(get("video.test.run"));
    }

    public VideoTestConfig getVideoTestConfig()
    {
        return new VideoTestConfig(get("video.test.provider"), get("video.test.parameters"));
    }

    public VideoConfig getVideoConfig(VideoProvider provider)
    {
        // The key is built from the provider's name, e.g. NETFLIX reads video.netflix.id.
        return new VideoConfig(get("video." + provider.getName() + ".id"));
    }

    public Settings getSettings()
    {
        return new Settings();
    }

    public MeasurementConfig getMeasurementConfig()
    {
        return new MeasurementConfig();
    }

    public enum VideoProvider
    {
        FACEBOOK("facebook"), YOUTUBE("youtube"), NETFLIX("netflix"), RALTATIA("raltatia");

        private final String name;

        VideoProvider(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }
    }

    public static class VideoTestConfig
    {
        private final String providerName;
        private final String parameters;

        VideoTestConfig(String providerName, String parameters)
        {
            this.providerName = providerName;
            this.parameters = parameters;
        }

        public String getProviderName()
        {
            return providerName;
        }

        /**
         * The video id the test plays; empty means the provider's configured video.
         */
        public String getParameters()
        {
            return parameters.isEmpty() ? null : parameters;
        }
    }

    public static class VideoConfig
    {
        private final String videoId;

        VideoConfig(String videoId)
        {
            this.videoId = videoId;
        }

        public String getVideoId()
        {
            return videoId;
        }
    }

    /**
     * Inner class: getSettings ties each Settings to the instance whose properties it reads.
     */
    public class Settings
    {
        public int getVideoSeekThreshold()
        {
            return getInt("video.seek.threshold");
        }

        public long getRecentLocationMaxAge()
        {
            // Like getInt, throws NumberFormatException on a missing or non-numeric value.
            return Long.parseLong(get("location.recent.max.age"));
        }
    }

    public class MeasurementConfig
    {
        public DataUsageSettings getDataUsageSettings()
        {
            // A missing data.usage.mobile.only means false; a missing data.usage.package gives an
            // empty package name.
            return new DataUsageSettings(Boolean.parseBoolean(get("data.usage.mobile.only")),
                    get("data.usage.package"));
        }
    }

    public static class DataUsageSettings
    {
        private final boolean mobileOnly;
        private final String packageName;

        DataUsageSettings(boolean mobileOnly, String packageName)
        {
            this.mobileOnly = mobileOnly;
            this.packageName = packageName;
        }

        /**
         * Whether only mobile traffic counts, rather than all traffic.
         */
        public boolean isMobileOnly()
        {
            return mobileOnly;
        }

        /**
         * The app whose traffic AppDataUsageMeasurement reports.
         */
        public String getPackageName()
        {
            return packageName;
        }
    }
}
