/*
 * Passes each location the system reports to the UiUpdateScheduler singleton, which hands it to
 * its listeners; this class holds no state of its own.
 */
package com.raltatia.datacollection.measurements;

import android.location.Location;
import android.location.LocationListener;

import com.raltatia.datacollection.measurements.core.UiUpdateScheduler;

/**
 * The LocationListener that UiUpdateScheduler registers with the LocationManager.
 */
public final class LocationTracker implements LocationListener
{
    @Override
    public void onLocationChanged(Location location)
    {
        UiUpdateScheduler.getInstance().onLocationChanged(location);
    }
}
