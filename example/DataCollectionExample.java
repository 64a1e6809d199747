/*
 * The library's example: it does a host app's part under Robolectric (which stands in for the
 * phone). It sets the context, hands one named MeasurementTask to Measurements.dispatch, waits for
 * the measurement to finish and prints what it stored, or its result. Run it as the README says:
 *   mvn -B test -Dtest=DataCollectionExample -Dexample.type=CORE_X_SPEED -Dexample.name=manual
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.raltatia.datacollection.DataCollection;
import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;
import com.raltatia.datacollection.measurement.interfaces.Storable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class DataCollectionExample
{
    @Test
    public void run() throws Exception
    {
        DataCollection.appContext = RuntimeEnvironment.getApplication();
        String type = System.getProperty("example.type", "CORE");
        String name = System.getProperty("example.name", "example");

        MeasurementTask task = new MeasurementTask(name, type, System.getProperty("example.phase"), true);
        MeasurementType measurementType = MeasurementType.valueOf(type);
        AtomicBoolean done = new AtomicBoolean();
        measurementType.addListener(() -> done.set(true));
        new Measurements().dispatch(task);

        long end = System.currentTimeMillis() + 120_000;
        while (!done.get() && result(measurementType) == null && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        Thread.sleep(500);
        if (measurementType.getMeasurement() instanceof Storable)
        {
            Storable storable = (Storable) measurementType.getMeasurement();
            try (Cursor cursor = storable.getCursor())
            {
                if (cursor.moveToFirst())
                {
                    ContentValues row = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, row);
                    System.out.println("Stored in " + storable.getTableName() + ": " + row);
                    return;
                }
            }
        }
        MeasurementResult result = result(measurementType);
        System.out.println(result == null ? type + " gave no result"
                : "Result of " + type + ": " + result.fillContentValues(new ContentValues()));
    }

    private static MeasurementResult result(MeasurementType type)
    {
        try
        {
            return type.getResult();
        }
        catch (IllegalStateException e)
        {
            return null;
        }
    }
}
