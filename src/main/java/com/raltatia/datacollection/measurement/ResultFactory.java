/*
 * Hands out a fresh, empty composite result builder on each call.
 */
package com.raltatia.datacollection.measurement;

public class ResultFactory
{
    public static CompositeMeasurementResult.Builder newBuilder()
    {
        return new CompositeMeasurementResult.Builder();
    }
}
