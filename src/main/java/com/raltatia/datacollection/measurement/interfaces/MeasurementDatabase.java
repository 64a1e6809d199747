package com.raltatia.datacollection.measurement.interfaces;

import com.raltatia.datacollection.utils.DataStore;

/**
 * A database that measurement rows are stored in.
 */
public interface MeasurementDatabase extends DataStore
{
}
