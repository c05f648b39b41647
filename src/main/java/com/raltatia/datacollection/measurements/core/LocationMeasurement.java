/*
 * Stores the last known GPS position, from the same provider that UiUpdateScheduler requests,
 * without waiting for a new fix.
 */
package com.raltatia.datacollection.measurements.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.raltatia.datacollection.DataCollector;
import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;
import com.raltatia.datacollection.measurements.ui.UiMeasurement;

public final class LocationMeasurement extends UiMeasurement
{
    @Override
    public void read(UiFieldsForOs uiFieldsForOs)
    {
        Location location = ((LocationManager) DataCollector.context.getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation(UiUpdateScheduler.PROVIDER);
        // Null when the provider has no stored fix, in which case no location keys are set.
        if (location != null)
        {
            uiFieldsForOs.fields.putDouble("latitude", location.getLatitude());
            uiFieldsForOs.fields.putDouble("longitude", location.getLongitude());
            // Checked first because getAccuracy gives 0 for a fix without accuracy, which would
            // read as a perfect fix.
            if (location.hasAccuracy())
            {
                uiFieldsForOs.fields.putFloat("accuracy", location.getAccuracy());
            }
        }
    }
}
