/*
 * Keeps the Location it was built from and copies its latitude, longitude and accuracy into
 * ValueResult columns, leaving them unset when the location is null.
 */
package com.raltatia.datacollection.measurement.base;

import android.location.Location;

/**
 * The last known fix, or none: then its columns stay empty.
 */
public class LocationResult extends ValueResult
{
    private final Location location;

    public LocationResult(Location location)
    {
        this.location = location;
        if (location != null)
        {
            put(ValueColumn.LATITUDE, location.getLatitude());
            put(ValueColumn.LONGITUDE, location.getLongitude());
            put(ValueColumn.LOCATION_ACCURACY, location.getAccuracy());
        }
    }

    public Location getLocation()
    {
        // Gives callers the whole fix, including fields such as time or provider that have no
        // column.
        return location;
    }
}
