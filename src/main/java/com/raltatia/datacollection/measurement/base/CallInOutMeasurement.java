/*
 * Reads the telephony call state once and stores it as the single CALL_STATE value of a
 * ValueResult, tagged CALL_IN_OUT; read returns the finished result directly.
 */
package com.raltatia.datacollection.measurement.base;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;

/**
 * The call state: idle, ringing or off-hook (TelephonyManager.CALL_STATE_*).
 */
public class CallInOutMeasurement extends ValueMeasurement
{
    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        TelephonyManager telephony = service(Context.TELEPHONY_SERVICE);
        // getCallState yields an int constant that is stored unchanged, so telling idle, ringing
        // and off-hook apart is left to whoever reads the column.
        return new ValueResult().put(ValueColumn.CALL_STATE, telephony.getCallState());
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.CALL_IN_OUT;
    }
}
