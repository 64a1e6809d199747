/*
 * Runs a composite measurement and a Wi-Fi scan on the same timestamped task and reads their
 * stored rows back, joined by time. perform stamps the task, starts the composite, hooks its
 * completion to notifyCallbacks, then starts the scanner. Rows live in the shared
 * MeasurementDatabase, in the wifi_scan table.
 */
package com.raltatia.datacollection.measurement;

import android.database.Cursor;

import com.raltatia.datacollection.measurement.base.WifiScanningMeasurement;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;
import com.raltatia.datacollection.measurement.interfaces.Performable;
import com.raltatia.datacollection.measurement.interfaces.ScanMeasurement;
import com.raltatia.datacollection.measurement.interfaces.Storable;
import com.raltatia.datacollection.measurement.interfaces.Uploadable;
import com.raltatia.datacollection.measurement.types.DataType;
import com.raltatia.datacollection.utils.DataStore;
import com.raltatia.datacollection.utils.DbUtils;
import com.raltatia.datacollection.utils.Logger;

import java.util.Set;

public class WifiScanMeasurement extends ListenableMeasurement
        implements Performable, Storable, ScanMeasurement, Uploadable {

    private CompositeMeasurement compositeMeasurement;
    private WifiScanningMeasurement wifiScanner;


    /**
     * Joins the newest 3000 composite rows to wifi_scan rows with an equal TIME, so one composite
     * row can pair with several scan rows.
     */
    private final String query = "select * from " +
            "(select * from composite_measurements order by _id desc limit 3000) aaa " +
            "inner join " + getTableName() +
            " bbb " +
            " on aaa.TIME = bbb.TIME ";


    @Override
    public Set<DataType> getDataTypes() {
        // Data types come from a new, unperformed CompositeMeasurement.
        return new CompositeMeasurement().getDataTypes();
    }

    @Override
    public MeasurementResult getResult() {
        // Valid only after perform, which sets compositeMeasurement.
        return compositeMeasurement.getResult();
    }

    @Override
    public void perform(MeasurementTask task) {

        // Stamped before either measurement starts, so both get the same time, which the TIME join
        // in query matches on.
        task.setTimestamp(System.currentTimeMillis());

        compositeMeasurement = new CompositeMeasurement();
        compositeMeasurement.perform(task);
        // Only the composite's completion triggers notifyCallbacks. The Wi-Fi scan's completion
        // does not.
        compositeMeasurement.addListener(new Callback(){
            @Override
            public void run() {
                WifiScanMeasurement.this.notifyCallbacks();
            }
        });

        // A new scanner on every perform, started after the composite.
        wifiScanner = new WifiScanningMeasurement();

        Logger.log("CoreWifiScanMeasurement", "instruction.getTime() ", task.getTimestamp());
        wifiScanner.perform(task);
    }


    @Override
    public int getTimeRequired() {
        // Reads compositeMeasurement and wifiScanner, which are only set by perform.
        return Math.max(compositeMeasurement.getTimeRequired(), wifiScanner.getTimeRequired());
    }

    @Override
    public Measurements.MeasurementType getType() {
        return Measurements.MeasurementType.CORE_X_WIFISCAN;
    }

    @Override
    public DataStore getDataStore() {
        // Shared with the composite_measurements table that query joins against.
        return MeasurementDatabase.getInstance();
    }

    @Override
    public String getTableName() {
        return "wifi_scan";
    }

    @Override
    public Cursor getCursor() {
        return MeasurementDatabase.getInstance()
                .getDatabase().rawQuery(query, null);
    }

    // Clears the whole table, the given range is not used
    @Override
    public void deleteRows(int from, int to) {
        DbUtils.execSql(MeasurementDatabase.getInstance()
                .getDatabase(), "delete from " + getTableName());
        // Runs after the delete, with the same database and table name.
        DbUtils.afterRowsDeleted(MeasurementDatabase.getInstance(), getTableName());
    }
}
