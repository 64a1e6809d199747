/*
 * Reads the service state and the network operator name from a given TelephonyManager into one
 * ValueResult, tagged SERVICE_STATE.
 */
package com.raltatia.datacollection.measurement.base;

import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;

/**
 * The SIM's network operator name and service state (ServiceState.STATE_*; the state from Android 8
 * on).
 */
public class ServiceStateMeasurement extends TelephonyMeasurement
{
    @Override
    protected MeasurementResult read(TelephonyManager manager)
    {
        // getServiceState exists from API 26 (O); before that the state column is stored as null
        // while the operator name is still read. A null returned by getServiceState itself is
        // handled the same way.
        ServiceState state = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? manager.getServiceState() : null;
        return new ValueResult().put(ValueColumn.SERVICE_STATE, state == null ? null : state.getState())
                .put(ValueColumn.OPERATOR, manager.getNetworkOperatorName());
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.SERVICE_STATE;
    }
}
