package com.raltatia.datacollection;

import android.content.Context;

/**
 * The library's entry state. The host app sets appContext before it hands over any task.
 */
public class DataCollection
{
    public static Context appContext;
}
