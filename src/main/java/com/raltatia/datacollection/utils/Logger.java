package com.raltatia.datacollection.utils;

import android.util.Log;

/**
 * Joins its parts into one line and writes it to android.util.Log.
 */
public class Logger
{
    public static void log(String tag, Object... parts)
    {
        Log.d(tag, join(parts));
    }

    public static void log(String tag, Throwable e, Object... parts)
    {
        Log.e(tag, join(parts), e);
    }

    private static String join(Object[] parts)
    {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts)
        {
            sb.append(part);
        }
        return sb.toString();
    }
}
