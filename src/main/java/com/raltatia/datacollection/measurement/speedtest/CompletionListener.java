package com.raltatia.datacollection.measurement.speedtest;

/**
 * Told on the main thread when a speed test has finished.
 */
public interface CompletionListener
{
    void onComplete();
}
