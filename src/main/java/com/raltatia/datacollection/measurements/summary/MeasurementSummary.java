/*
 * Process-wide tally of measurements by type, kept in one shared instance; both methods lock it,
 * so counts from concurrent runs are not lost and the text is read consistently.
 */
package com.raltatia.datacollection.measurements.summary;

import com.raltatia.datacollection.measurements.MeasurementType;

import java.util.EnumMap;
import java.util.Map;

/**
 * How many measurements of each type were made since the process started.
 */
public final class MeasurementSummary
{
    private static final MeasurementSummary INSTANCE = new MeasurementSummary();

    private final Map<MeasurementType.Type, Integer> counts = new EnumMap<>(MeasurementType.Type.class);

    public static MeasurementSummary getInstance()
    {
        return INSTANCE;
    }

    public synchronized void add(MeasurementType.Type type)
    {
        // A type that has not been counted yet has no entry, so its first add stores 1.
        Integer count = counts.get(type);
        counts.put(type, count == null ? 1 : count + 1);
    }

    /**
     * For example "{SPEED=1, CORE=3}".
     */
    public synchronized String getSummary()
    {
        return counts.toString();
    }
}
