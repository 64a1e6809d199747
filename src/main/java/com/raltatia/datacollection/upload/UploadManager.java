package com.raltatia.datacollection.upload;

import com.raltatia.datacollection.configuration.ConfigurationManager;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;

import java.util.Arrays;

/**
 * Tells which measurement types upload their rows as soon as they are stored (setting
 * upload.immediate).
 */
public class UploadManager
{
    private static UploadManager instance;

    public static synchronized UploadManager getInstance()
    {
        if (instance == null)
        {
            instance = new UploadManager();
        }
        return instance;
    }

    public boolean shouldUpload(MeasurementType type)
    {
        return Arrays.asList(ConfigurationManager.getInstance().get("upload.immediate").split("\\s*,\\s*"))
                .contains(type.name());
    }
}
