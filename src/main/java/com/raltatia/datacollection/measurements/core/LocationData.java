/*
 * An immutable copy of a Location's position, accuracy, provider and fix time, so listeners keep
 * values that cannot change under them.
 */
package com.raltatia.datacollection.measurements.core;

import android.location.Location;

public final class LocationData
{
    public final double latitude;
    public final double longitude;
    public final float accuracy;
    public final String provider;
    public final long time;

    public LocationData(Location location)
    {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
        provider = location.getProvider();
        time = location.getTime();
    }
}
