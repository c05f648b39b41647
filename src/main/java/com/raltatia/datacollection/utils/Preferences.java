/*
 * Wraps the app's private SharedPreferences file in a shared instance; open, which AppInitializer
 * calls, must run before any getter or save, or those meet a null field.
 */
package com.raltatia.datacollection.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class Preferences
{
    /**
     * Keys shared with readers elsewhere, such as AppInitializer reading BATTERY_LEVEL.
     */
    public static final String CONFIG_STATUS = "configStatus";
    public static final String BATTERY_LEVEL = "batteryLevel";

    private SharedPreferences preferences;

    public static final class Holder
    {
        public static final Preferences INSTANCE = new Preferences();
    }

    void open(Context context)
    {
        preferences = context.getSharedPreferences("datacollection", Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences()
    {
        return preferences;
    }

    /**
     * The result code of the last configuration download, -1 when none answered.
     */
    public int getConfigStatus()
    {
        return preferences.getInt(CONFIG_STATUS, -1);
    }

    public void saveBatteryLevel(int batteryLevel)
    {
        // commit writes to storage synchronously and blocks the calling thread until it is done.
        preferences.edit().putInt(BATTERY_LEVEL, batteryLevel).commit();
    }
}
