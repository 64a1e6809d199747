/*
 * The library's example: it does a host app's part under Robolectric (which stands in for the
 * phone). It sets the context, hands one named MeasurementTask to Measurements.dispatch, waits for
 * the measurement to finish and prints what it stored, or its result; several tasks run in turn. Run it as the README says:
 *   mvn -B test -Dtest=DataCollectionExample -Dexample.type=CORE_X_SPEED -Dexample.name=manual
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.raltatia.datacollection.DataCollection;
import com.raltatia.datacollection.measurement.Callback;
import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;
import com.raltatia.datacollection.measurement.interfaces.Storable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class DataCollectionExample
{
    @Test
    public void run() throws Exception
    {
        DataCollection.appContext = RuntimeEnvironment.getApplication();
        // The stand-in decoder plays every stream: 60 s long, 500 ms to prepare
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 500));
        String name = System.getProperty("example.name", "example");
        // One task, or several in turn: TYPE or TYPE:PHASE, comma-separated
        for (String item : System.getProperty("example.type", "CORE").split(","))
        {
            String[] parts = item.split(":");
            perform(MeasurementType.valueOf(parts[0]), new MeasurementTask(name, parts[0], parts.length > 1 ? parts[1] : null, true));
        }
    }

    private static void perform(MeasurementType measurementType, MeasurementTask task) throws Exception
    {
        AtomicBoolean done = new AtomicBoolean();
        Callback callback = () -> done.set(true);
        measurementType.addListener(callback);
        MeasurementResult before = result(measurementType);
        new Measurements().dispatch(task);

        // Until the measurement is done, has a new result, or has had twice the time it needs
        long end = System.currentTimeMillis() + Math.max(3000, 2L * measurementType.getTimeRequired());
        while (!done.get() && result(measurementType) == before && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        Thread.sleep(500);
        measurementType.removeListener(callback);
        String type = measurementType.name();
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
        System.out.println(result == null ? type + (done.get() ? " is done" : " gave no result")
                : "Result of " + type + ": " + result.fillContentValues(new ContentValues()));
    }

    /**
     * The type's result, or null where it has none (yet).
     */
    private static MeasurementResult result(MeasurementType type)
    {
        try
        {
            return type.getResult();
        }
        catch (IllegalStateException | NullPointerException e)
        {
            return null;
        }
    }
}
