/*
 * Names the two kinds that MeasurementSummary counts: SPEED after each speed test run and CORE
 * after each collect pass.
 */
package com.raltatia.datacollection.measurements;

public final class MeasurementType
{
    public enum Type
    {
        SPEED, CORE
    }

    private MeasurementType()
    {
    }
}
