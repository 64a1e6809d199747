/*
 * Counts the cells the modem reports through getAllCellInfo and stores that count as CELL_COUNT,
 * tagged CELL_SCAN.
 */
package com.raltatia.datacollection.measurement.base;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;

import java.util.List;

/**
 * How many cells the device sees.
 */
public class CellScanMeasurement extends ValueMeasurement
{
    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        List<CellInfo> cells = ((TelephonyManager) service(Context.TELEPHONY_SERVICE)).getAllCellInfo();
        // getAllCellInfo may return null when no information is available; that case is stored as
        // 0, so it looks the same as seeing no cells.
        return new ValueResult().put(ValueColumn.CELL_COUNT, cells == null ? 0 : cells.size());
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.CELL_SCAN;
    }
}
