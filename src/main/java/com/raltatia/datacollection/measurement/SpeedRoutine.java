/*
 * Merges a speed-test result, a composite network record and device info into one row of the speed
 * table. The builder keys results by their runtime class and skips nulls. fillContentValues writes
 * the name column, then lets each held result add its own columns. The static helpers give the
 * table schema as common columns, then speed-test columns, then device-info columns.
 */
package com.raltatia.datacollection.measurement;

import android.content.ContentValues;

import com.raltatia.datacollection.measurement.base.DeviceInfoResult;
import com.raltatia.datacollection.measurement.interfaces.BoundedResult;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;
import com.raltatia.datacollection.measurement.speedtest.SpeedTestResult;
import com.raltatia.datacollection.schedules.trigger.TriggerType;
import com.raltatia.datacollection.utils.DbUtils;
import com.raltatia.datacollection.utils.Logger;

import java.util.HashMap;
import java.util.List;

public class SpeedRoutine implements MeasurementResult,
        BoundedResult {

    private static final String logTag = SpeedRoutine.class.getSimpleName();
    /**
     * The constructor always overwrites this default with builder.name.
     */
    private String routineName = "";
    private final HashMap<Class, MeasurementResult> measurements;

    @Override
    public ContentValues fillContentValues(ContentValues values) {
        Logger.log(logTag, "Setting routine name in DB");
        values.put("name", routineName);

        // Results are visited in HashMap order; where two results write the same key, the later
        // write wins.
        for(MeasurementResult item: measurements.values()) {
            item.fillContentValues(values);
        }
        return values;
    }

    @Override
    public ContentValues fillBoundedContentValues(ContentValues values, Measurements.Phase boundary) {
        values.put("name", routineName);
        // Every held result has to implement BoundedResult, otherwise the cast throws
        // ClassCastException.
        for(MeasurementResult item: measurements.values()) {
            ((BoundedResult)item).fillBoundedContentValues(values, boundary);
        }
        return values;
    }

    @Override
    public TriggerType getTriggerType() {
        return TriggerType.EMPTY;
    }

    private SpeedRoutine(RoutineBuilder builder) {
        this.routineName = builder.name;
        // The builder's map is assigned by reference, so a later addMeasurement on the same
        // builder also changes this routine.
        this.measurements = builder.measurements;
    }

    public static RoutineBuilder builder() {
        return new RoutineBuilder();
    }

    static class RoutineBuilder {

        String name;
        final HashMap<Class, MeasurementResult> measurements = new HashMap<>();

        RoutineBuilder addMeasurement(MeasurementResult measurement) {
            if(measurement != null) {
                // Keyed by runtime class, so a second result of the same class replaces the first.
                measurements.put(measurement.getClass(), measurement);
            }
            return this;
        }

        SpeedRoutine build() {
            return new SpeedRoutine(this);
        }
    }

    public static List<String> getColumnDefinitions(int oldVersion,
                                                    int newVersion,
                                                    String tableName,
                                                    DbUtils.SuffixType content) {

        // The common list is extended in place and returned, with speed-test definitions after it
        // and device-info definitions last.
        List<String> list =  CommonColumns.getColumnDefinitions(
                oldVersion, newVersion, tableName, content);

        // Add all columns from measurements
        list.addAll(SpeedTestResult.getColumnDefinitions(oldVersion, newVersion, tableName, content));
        list.addAll(DeviceInfoResult.getColumnDefinitions(oldVersion, newVersion, tableName, content));

        return list;
    }

    public static String getColumnDefinitionString(DbUtils.SuffixType content) {
        // Joined with commas in the same order as getColumnDefinitions: common, then speed test,
        // then device info.
        return CommonColumns.getColumnDefinitionString(content) + "," +
                SpeedTestResult.getColumnDefinitionString(content) + "," +
                DeviceInfoResult.getColumnDefinitionString(content);
    }

}
