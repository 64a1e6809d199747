/*
 * Lists the permissions the app declares in its manifest, keeps those currently granted to it, and
 * stores them comma-joined as PERMISSIONS, tagged PERMISSION_MEASUREMENT. The lookup uses the
 * app's own package name, so a failed lookup is only logged and leaves the measurement without a
 * result.
 */
package com.raltatia.datacollection.measurement.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.raltatia.datacollection.DataCollection;
import com.raltatia.datacollection.measurement.MeasurementTask;
import com.raltatia.datacollection.measurement.Measurements.MeasurementType;
import com.raltatia.datacollection.measurement.interfaces.MeasurementResult;
import com.raltatia.datacollection.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions the app requests and has been granted, comma-joined.
 */
public class PermissionMeasurement extends ValueMeasurement
{
    @Override
    protected MeasurementResult read(MeasurementTask task)
    {
        Context context = DataCollection.appContext;
        try
        {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            List<String> granted = new ArrayList<>();
            // requestedPermissions is null when the manifest declares none; the joined value is
            // then empty.
            if (info.requestedPermissions != null)
            {
                for (String permission : info.requestedPermissions)
                {
                    // Outside an IPC call this checks the app itself. Runtime permissions the user
                    // has denied or revoked fail the check and are left out. The order follows the
                    // manifest: if CAMERA is granted and a location permission is denied, only the
                    // camera permission is stored.
                    if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
                    {
                        granted.add(permission);
                    }
                }
            }
            return new ValueResult().put(ValueColumn.PERMISSIONS, TextUtils.join(",", granted));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.log("PermissionMeasurement", e, "Own package not found");
            return null;
        }
    }

    @Override
    public MeasurementType getType()
    {
        return MeasurementType.PERMISSION_MEASUREMENT;
    }
}
