package com.raltatia.datacollection.measurement.interfaces;

/**
 * Marks a stored measurement whose rows go to the server.
 */
public interface Uploadable
{
}
