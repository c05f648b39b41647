/*
 * Stores the data network type from the TelephonyManager as one of the
 * TelephonyManager.NETWORK_TYPE_ constants.
 */
package com.raltatia.datacollection.measurements.core;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.DataCollector;
import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;
import com.raltatia.datacollection.measurements.ui.UiMeasurement;

public final class NetworkTypeMeasurement extends UiMeasurement
{
    @Override
    public void read(UiFieldsForOs uiFieldsForOs)
    {
        int networkType = ((TelephonyManager) DataCollector.context.getSystemService(Context.TELEPHONY_SERVICE))
                .getDataNetworkType();
        // An unknown type is left out, so an absent key means unknown rather than a stored value.
        if (networkType != TelephonyManager.NETWORK_TYPE_UNKNOWN)
        {
            uiFieldsForOs.fields.putInt("networkType", networkType);
        }
    }
}
