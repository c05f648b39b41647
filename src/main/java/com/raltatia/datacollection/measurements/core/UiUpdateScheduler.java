/*
 * Shares one GPS location subscription among any number of listeners. The first listener starts
 * updates and the last one to leave stops them, and each update is copied into a LocationData and
 * handed to every listener along with the request settings. The system calls LocationTracker,
 * which forwards into onLocationChanged here. The LocationManager comes from
 * DataCollector.context, so that must be set before a listener is added or removed.
 */
package com.raltatia.datacollection.measurements.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.raltatia.datacollection.DataCollector;
import com.raltatia.datacollection.measurements.LocationTracker;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Runs location updates while it has a listener, and hands each update to every listener.
 */
public final class UiUpdateScheduler
{
    static final String PROVIDER = LocationManager.GPS_PROVIDER;
    private static final UiUpdateScheduler INSTANCE = new UiUpdateScheduler();

    /**
     * Copy-on-write lets onLocationChanged iterate without the lock while listeners are added or
     * removed; the set also ignores duplicates.
     */
    private final Set<LocationUpdateListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * The same object is registered and removed, because removeUpdates matches the listener that
     * was given to requestLocationUpdates.
     */
    private final LocationTracker locationTracker = new LocationTracker();
    /**
     * Requests an update every 500 ms with no minimum distance.
     */
    private final LocationSettings locationSettings = new LocationSettings(PROVIDER, 500L);

    public static UiUpdateScheduler getInstance()
    {
        return INSTANCE;
    }

    public synchronized void addListener(LocationUpdateListener listener)
    {
        // add returns false for a listener that is already present, so a duplicate never registers
        // a second time.
        if (listeners.add(listener) && listeners.size() == 1)
        {
            // The main looper delivers updates on the main thread, whatever thread added the
            // listener.
            locationManager().requestLocationUpdates(locationSettings.provider, locationSettings.interval, 0f,
                    locationTracker, Looper.getMainLooper());
        }
    }

    public synchronized void removeListener(LocationUpdateListener listener)
    {
        // Updates stop only when the set becomes empty; removing an absent listener does nothing.
        if (listeners.remove(listener) && listeners.isEmpty())
        {
            locationManager().removeUpdates(locationTracker);
        }
    }

    public void onLocationChanged(Location location)
    {
        LocationData locationData = new LocationData(location);
        for (LocationUpdateListener listener : listeners)
        {
            listener.onLocationChanged(locationData, locationSettings);
        }
    }

    private static LocationManager locationManager()
    {
        return (LocationManager) DataCollector.context.getSystemService(Context.LOCATION_SERVICE);
    }
}
