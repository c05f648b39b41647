/*
 * Immutable totals of received and sent bytes: the no-argument constructor reads TrafficStats at
 * that moment, and the other stores the values it is given, as AppInitializer.diff does for
 * differences.
 */
package com.raltatia.datacollection.utils;

import android.net.TrafficStats;

/**
 * The OS byte counters at one moment.
 */
public final class TrafficSnapshot
{
    public final long rxBytes;
    public final long txBytes;

    public TrafficSnapshot()
    {
        this(TrafficStats.getTotalRxBytes(), TrafficStats.getTotalTxBytes());
    }

    public TrafficSnapshot(long rxBytes, long txBytes)
    {
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
    }
}
