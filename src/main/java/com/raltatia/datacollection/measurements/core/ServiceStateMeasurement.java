/*
 * Stores the service state and the long operator name from the TelephonyManager, skipping each one
 * when the system gives none.
 */
package com.raltatia.datacollection.measurements.core;

import android.content.Context;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.DataCollector;
import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;
import com.raltatia.datacollection.measurements.ui.UiMeasurement;

public final class ServiceStateMeasurement extends UiMeasurement
{
    @Override
    public void read(UiFieldsForOs uiFieldsForOs)
    {
        ServiceState serviceState = ((TelephonyManager) DataCollector.context
                .getSystemService(Context.TELEPHONY_SERVICE)).getServiceState();
        if (serviceState != null)
        {
            // One of the ServiceState.STATE_ constants.
            uiFieldsForOs.fields.putInt("serviceState", serviceState.getState());
            // Left out when null, since the field set stores only values the system gives.
            if (serviceState.getOperatorAlphaLong() != null)
            {
                uiFieldsForOs.fields.putString("operator", serviceState.getOperatorAlphaLong());
            }
        }
    }
}
