/*
 * Stores the overall signal level and the dBm of the first cell signal entry from the
 * TelephonyManager.
 */
package com.raltatia.datacollection.measurements.core;

import android.content.Context;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.DataCollector;
import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;
import com.raltatia.datacollection.measurements.ui.UiMeasurement;

import java.util.List;

public final class SignalStrengthMeasurement extends UiMeasurement
{
    @Override
    public void read(UiFieldsForOs uiFieldsForOs)
    {
        SignalStrength signalStrength = ((TelephonyManager) DataCollector.context
                .getSystemService(Context.TELEPHONY_SERVICE)).getSignalStrength();
        if (signalStrength != null)
        {
            // A coarse level from 0 to 4.
            uiFieldsForOs.fields.putInt("signalLevel", signalStrength.getLevel());
            List<CellSignalStrength> cellSignalStrengths = signalStrength.getCellSignalStrengths();
            // An empty list leaves signalDbm out.
            if (!cellSignalStrengths.isEmpty())
            {
                // Only the first entry is used, so with several radios the dBm comes from
                // whichever one the list puts first.
                uiFieldsForOs.fields.putInt("signalDbm", cellSignalStrengths.get(0).getDbm());
            }
        }
    }
}
