/*
 * Reads the current audio mode from AudioManager and returns it as the AUDIO_MODE value of a
 * ValueResult, tagged CALL_PARAMETERS.
 */
package com.raltatia.datacollection.measurement.base;

import android.content.Context;
import android.media.AudioManager;

import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;

/**
 * The audio mode, which tells a call in progress (AudioManager.MODE_*).
 */
public class CallParametersMeasurement extends ValueMeasurement
{
    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        AudioManager audio = service(Context.AUDIO_SERVICE);
        // The raw MODE_* int is stored unchanged; for example MODE_IN_CALL marks a cellular call
        // and MODE_IN_COMMUNICATION a VoIP one.
        return new ValueResult().put(ValueColumn.AUDIO_MODE, audio.getMode());
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.CALL_PARAMETERS;
    }
}
