/*
 * Merges a video-test result, a composite network record and device info into one row of the video
 * table. The builder keys results by their runtime class and skips nulls. fillContentValues always
 * writes the literal name test, while fillBoundedContentValues writes routineName, which comes
 * from the builder. The static helpers give the schema as common columns, then video-test columns,
 * then device-info columns.
 */
package com.raltatia.datacollection.measurement;

import android.content.ContentValues;

import com.raltatia.datacollection.measurement.base.DeviceInfoResult;
import com.raltatia.datacollection.measurement.interfaces.BoundedResult;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;
import com.raltatia.datacollection.measurement.videotest.VideoTestResult;
import com.raltatia.datacollection.schedules.trigger.TriggerType;
import com.raltatia.datacollection.utils.DbUtils;
import com.raltatia.datacollection.utils.Logger;

import java.util.HashMap;
import java.util.List;

public class VideoRoutine implements MeasurementResult,
        BoundedResult {

    /**
     * The constructor always overwrites this default with builder.name.
     */
    private String routineName = "";
    private final HashMap<Class, MeasurementResult> measurements;

    @Override
    public ContentValues fillContentValues(ContentValues values) {

        Logger.log("CoreVideoMeasurementRes", "Setting routine name in DB");
        values.put("name", "test");

        // Results are visited in HashMap order; where two results write the same key, the later
        // write wins.
        for (MeasurementResult item : measurements.values()) {
            item.fillContentValues(values);
        }
        return values;
    }

    @Override
    public ContentValues fillBoundedContentValues(ContentValues values, Measurements.Phase boundary) {
        // Every held result has to implement BoundedResult, otherwise the cast throws
        // ClassCastException.
        values.put("name", routineName);
        for (MeasurementResult item : measurements.values()) {
            ((BoundedResult) item).fillBoundedContentValues(values, boundary);
        }
        return values;
    }

    @Override
    public TriggerType getTriggerType() {
        return TriggerType.EMPTY;
    }

    private VideoRoutine(RoutineBuilder builder) {
        this.routineName = builder.name;
        // The builder's map is assigned by reference, not rebuilt.
        this.measurements = builder.measurements;
    }

    public static RoutineBuilder builder() {
        return new RoutineBuilder();
    }

    static class RoutineBuilder {

        String name;
        final HashMap<Class, MeasurementResult> measurements = new HashMap<>();

        RoutineBuilder addMeasurement(MeasurementResult measurement) {
            if (measurement != null) {
                // Keyed by runtime class, so a second result of the same class replaces the first.
                measurements.put(measurement.getClass(), measurement);
            }
            return this;
        }

        VideoRoutine build() {
            return new VideoRoutine(this);
        }
    }

    public static List<String> getColumnDefinitions(int oldVersion,
                                                    int newVersion,
                                                    String tableName,
                                                    DbUtils.SuffixType content) {

        // The common list is extended in place and returned, with video-test definitions after it
        // and device-info definitions last.
        List<String> list = CommonColumns.getColumnDefinitions(
                oldVersion, newVersion, tableName, content);

        // Add all columns from measurements
        list.addAll(VideoTestResult.getColumnDefinitions(oldVersion, newVersion, tableName, content));
        list.addAll(DeviceInfoResult.getColumnDefinitions(oldVersion, newVersion, tableName, content));

        return list;
    }

    public static String getColumnDefinitionString(DbUtils.SuffixType content) {
        // Joined with commas in the same order as getColumnDefinitions.
        return CommonColumns.getColumnDefinitionString(content) + "," +
                VideoTestResult.getColumnDefinitionString(content) + "," +
                DeviceInfoResult.getColumnDefinitionString(content);
    }

}
