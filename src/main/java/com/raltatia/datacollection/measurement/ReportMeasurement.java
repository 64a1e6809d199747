package com.raltatia.datacollection.measurement;

import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementDatabase;
import com.raltatia.datacollection.measurement.interfaces.Storable;
import com.raltatia.datacollection.upload.Uploader;

/**
 * Reports what is stored: uploads the Wi-Fi scan, composite, speed and video rows off the main
 * thread, then notifies its callbacks. Rows the server did not take stay stored.
 */
public class ReportMeasurement extends ListenableMeasurement
{
    @Override
    public void perform(MeasurementTask task)
    {
        // The Wi-Fi scan rows go before the composite rows, since they are read joined to them
        final Storable[] tables = new Storable[]{new WifiScanMeasurement(), new CompositeMeasurement(),
                new SpeedMeasurement(), new VideoMeasurement()};
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                for (Storable table : tables)
                {
                    new Uploader.UploadTask(((ListenableMeasurement) table).getType(), table,
                            (MeasurementDatabase) table.getDataStore(), Uploader.Priority.IMMEDIATE).run();
                }
                notifyCallbacks();
            }
        }).start();
    }

    @Override
    public int getTimeRequired()
    {
        return 0;
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.CORE_X_REPORT;
    }
}
