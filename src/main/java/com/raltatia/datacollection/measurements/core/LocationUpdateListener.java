/*
 * Receives each location snapshot together with the settings it was requested with.
 */
package com.raltatia.datacollection.measurements.core;

public interface LocationUpdateListener
{
    void onLocationChanged(LocationData location, LocationSettings locationSettings);
}
