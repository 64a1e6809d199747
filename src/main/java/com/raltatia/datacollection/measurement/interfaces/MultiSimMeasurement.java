/*
 * Lets a measurement take one result per SIM: performMultiSim gets the telephony managers, and the
 * results come back keyed by manager.
 */
package com.raltatia.datacollection.measurement.interfaces;

import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurement.MeasurementTask;

import java.util.List;
import java.util.Map;

/**
 * A measurement that takes one result per SIM.
 */
public interface MultiSimMeasurement
{
    void performMultiSim(MeasurementTask task, List<TelephonyManager> availableTelephonyManagers);

    Map<TelephonyManager, MeasurementResult> getResultsByTelephonyManager();
}
