package com.raltatia.datacollection.measurement.listeners;

/**
 * The system events a measurement listens to while it runs.
 */
public enum ListenerType
{
    PHONE_STATE, SENSOR
}
