/*
 * Reads the serving cell from whichever TelephonyManager TelephonyMeasurement passes in, and
 * returns its cell id and location area code as one ValueResult.
 */
package com.raltatia.datacollection.measurement.base;

import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;

/**
 * The serving cell's id and location area code; no result outside a GSM-family (GSM, UMTS, LTE)
 * network.
 */
public class CellLocationMeasurement extends TelephonyMeasurement
{
    @Override
    protected MeasurementResult read(TelephonyManager manager)
    {
        CellLocation location = manager.getCellLocation();
        // A CDMA location and a null location both fail this test, so the measurement then has no
        // result instead of a partial one.
        if (!(location instanceof GsmCellLocation))
        {
            return null;
        }
        GsmCellLocation cell = (GsmCellLocation) location;
        // The cid is widened to long before storing, so CELL_ID receives a Long while CELL_AREA
        // keeps the int lac.
        return new ValueResult().put(ValueColumn.CELL_ID, (long) cell.getCid()).put(ValueColumn.CELL_AREA, cell.getLac());
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.CURRENT_CELL_LOC;
    }
}
