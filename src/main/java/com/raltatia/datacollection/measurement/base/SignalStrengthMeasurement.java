/*
 * Reads the overall signal level and the first cell's dBm from a given TelephonyManager, tagged
 * SIGNAL_STRENGTH.
 */
package com.raltatia.datacollection.measurement.base;

import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;

import java.util.List;

/**
 * The SIM's signal level (0 to 4) and the dBm of its first cell. Read from Android 10 on; earlier
 * devices give no result.
 */
public class SignalStrengthMeasurement extends TelephonyMeasurement
{
    @Override
    protected MeasurementResult read(TelephonyManager manager)
    {
        // getSignalStrength and getCellSignalStrengths were added in API 29 (Q), so older devices
        // return before calling them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            return null;
        }
        SignalStrength strength = manager.getSignalStrength();
        if (strength == null)
        {
            return null;
        }
        // The list can be empty when no cell reports a strength; SIGNAL_DBM is then null while the
        // level is still stored. With several entries, for example LTE plus NR, only the first
        // listed is used.
        List<CellSignalStrength> cells = strength.getCellSignalStrengths();
        return new ValueResult().put(ValueColumn.SIGNAL_LEVEL, strength.getLevel())
                .put(ValueColumn.SIGNAL_DBM, cells.isEmpty() ? null : cells.get(0).getDbm());
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.SIGNAL_STRENGTH;
    }
}
