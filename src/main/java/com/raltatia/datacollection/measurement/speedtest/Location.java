package com.raltatia.datacollection.measurement.speedtest;

/**
 * What a task may carry for its speed test: the server the test runs against.
 */
public class Location
{
    private final String serverUrl;

    public Location(String serverUrl)
    {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl()
    {
        return serverUrl;
    }
}
