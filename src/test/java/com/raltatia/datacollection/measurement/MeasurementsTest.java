/*
 * Checks that Measurements.dispatch runs a task's measurement, whether the task is passed directly
 * or wrapped in an ExtendedTask, and that it returns without throwing for a null task or one
 * without a measurement. It also checks that an unknown type name is rejected when the task is
 * built, and how session suffixes change the generated SQL column lists.
 */
package com.raltatia.datacollection.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.raltatia.datacollection.TestSupport;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.utils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeasurementsTest
{
    @Before
    public void setUp()
    {
        TestSupport.setUp();
    }

    @Test
    public void dispatchPerformsTheTasksMeasurement()
    {
        // The TIME result is read back from the shared MeasurementType.TIME constant. The second
        // dispatch, at 5678, must overwrite the first value, so the wrapped task has to pass its
        // own timestamp through.
        MeasurementTask task = new MeasurementTask("n", "TIME", null, true);
        task.setTimestamp(1234L);
        new Measurements().dispatch(task);
        assertEquals(1234L, (long) MeasurementType.TIME.getResult()
                .fillContentValues(new ContentValues()).getAsLong("TIME"));
        task.setTimestamp(5678L);
        new Measurements().dispatch(new ExtendedTask(task));
        assertEquals(5678L, (long) MeasurementType.TIME.getResult()
                .fillContentValues(new ContentValues()).getAsLong("TIME"));
    }

    @Test
    public void dispatchDropsNullAndMeasurementlessTasks()
    {
        new Measurements().dispatch(null);
        MeasurementTask empty = new MeasurementTask("e", "EMPTY", null, true);
        // The test passes as long as dispatch returns normally for both this task and null.
        assertNull(empty.getMeasurementType());
        new Measurements().dispatch(empty);
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownTypeNameThrows()
    {
        new MeasurementTask("n", "NO_SUCH_TYPE", null, true);
    }

    @Test
    public void sessionSuffixesAddTheInterruptedColumn()
    {
        // With SESSION_SUFFIXES the schema gains a SESSION_INTERRUPTED column and splits common
        // columns such as TIME into _a and _b pairs, which SessionReportTest reads as start and
        // end snapshots.
        assertEquals("NAME TEXT", ColumnSchema.toSqlColumns(DbUtils.SuffixType.NO_SESSION_SUFFIXES));
        assertEquals("NAME TEXT,SESSION_INTERRUPTED INTEGER",
                ColumnSchema.toSqlColumns(DbUtils.SuffixType.SESSION_SUFFIXES));
        assertTrue(CommonColumns.getColumnDefinitionString(DbUtils.SuffixType.SESSION_SUFFIXES)
                .contains("TIME_a INTEGER,TIME_b INTEGER"));
    }
}
