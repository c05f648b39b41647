/*
 * Sets up process-wide state from a Context: it stores the context on DataCollector, opens the
 * shared preferences, and restores the auto-export flag and the last saved battery level from
 * them. diff subtracts one traffic snapshot from another.
 */
package com.raltatia.datacollection.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltatia.datacollection.DataCollector;
import com.raltatia.datacollection.schedules.monitors.BatteryMonitor;

public final class AppInitializer
{
    private AppInitializer()
    {
    }

    public static void initialise(Context context)
    {
        DataCollector.context = context;
        // Must come before getPreferences, which returns null until open has run.
        Preferences.Holder.INSTANCE.open(context);
        SharedPreferences preferences = Preferences.Holder.INSTANCE.getPreferences();
        DataCollector.autoExport = preferences.getBoolean("autoExport", false);
        BatteryMonitor.Holder.INSTANCE.batteryLevel = preferences.getInt(Preferences.BATTERY_LEVEL,
                BatteryMonitor.FULL);
    }

    /**
     * The bytes counted between two snapshots: later minus earlier.
     */
    public static TrafficSnapshot diff(TrafficSnapshot earlier, TrafficSnapshot later)
    {
        return new TrafficSnapshot(later.rxBytes - earlier.rxBytes, later.txBytes - earlier.txBytes);
    }
}
