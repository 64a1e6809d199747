package com.raltatia.datacollection.schedules.trigger;

/**
 * What set a result off; EMPTY when nothing in particular did.
 */
public enum TriggerType
{
    EMPTY
}
