/*
 * Holds the last known battery level in a lazily created shared instance, FULL until set; isLow
 * treats 14 as low and 15 as not low.
 */
package com.raltatia.datacollection.schedules.monitors;

public final class BatteryMonitor
{
    public static final int FULL = 100;
    /**
     * Below this level scheduled collections are skipped.
     */
    public static final int LOW = 15;

    public volatile int batteryLevel = FULL;

    public static final class Holder
    {
        public static final BatteryMonitor INSTANCE = new BatteryMonitor();
    }

    public boolean isLow()
    {
        return batteryLevel < LOW;
    }
}
