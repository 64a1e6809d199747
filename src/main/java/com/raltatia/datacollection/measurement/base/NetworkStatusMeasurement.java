package com.raltatia.datacollection.measurement.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;

/**
 * The type name of the active network (such as WIFI or MOBILE), null without one. It is only ever
 * part of a composite, so its type is CORE.
 */
public class NetworkStatusMeasurement extends ValueMeasurement
{
    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        NetworkInfo active = ((ConnectivityManager) service(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return new ValueResult().put(ValueColumn.NETWORK_TYPE, active == null ? null : active.getTypeName());
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.CORE;
    }
}
