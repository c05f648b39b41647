/*
 * An immutable provider and interval in ms for location update requests; it is handed to each
 * listener with every update.
 */
package com.raltatia.datacollection.measurements.core;

/**
 * How location updates are requested.
 */
public final class LocationSettings
{
    public final String provider;
    public final long interval;

    public LocationSettings(String provider, long interval)
    {
        this.provider = provider;
        this.interval = interval;
    }
}
