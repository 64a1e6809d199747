/*
 * Callback that hands one MeasurementResult to whoever listens.
 */
package com.raltatia.datacollection.measurement.interfaces;

public interface ResultListener
{
    void onResult(MeasurementResult result);
}
