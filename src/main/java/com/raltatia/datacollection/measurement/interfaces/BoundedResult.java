package com.raltatia.datacollection.measurement.interfaces;

import android.content.ContentValues;

import com.raltatia.datacollection.measurement.Measurements.Phase;

/**
 * A result that writes itself into columns carrying a phase's suffix.
 */
public interface BoundedResult
{
    ContentValues fillBoundedContentValues(ContentValues values, Phase phase);
}
