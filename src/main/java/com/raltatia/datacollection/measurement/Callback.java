package com.raltatia.datacollection.measurement;

/**
 * No-argument hook that is registered through Listenable.addListener.
 */
public interface Callback
{
    /**
     * Runs the callback
     */
    public void run();
}
