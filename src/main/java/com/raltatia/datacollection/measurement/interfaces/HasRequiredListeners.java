package com.raltatia.datacollection.measurement.interfaces;

import com.raltatia.datacollection.measurement.listeners.ListenerType;

import java.util.Set;

/**
 * A measurement that listens to system events while it runs.
 */
public interface HasRequiredListeners
{
    Set<ListenerType> getRequiredListeners();
}
