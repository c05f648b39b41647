/*
 * Stores the location area code and cell id of the serving cell when the TelephonyManager reports
 * a GSM-style cell location.
 */
package com.raltatia.datacollection.measurements.core;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.raltatia.datacollection.DataCollector;
import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;
import com.raltatia.datacollection.measurements.ui.UiMeasurement;

public final class CellLocationMeasurement extends UiMeasurement
{
    @Override
    public void read(UiFieldsForOs uiFieldsForOs)
    {
        CellLocation cellLocation = ((TelephonyManager) DataCollector.context
                .getSystemService(Context.TELEPHONY_SERVICE)).getCellLocation();
        // Any other kind of location adds no keys, and neither does null, since instanceof is
        // false for null.
        if (cellLocation instanceof GsmCellLocation)
        {
            uiFieldsForOs.fields.putInt("lac", ((GsmCellLocation) cellLocation).getLac());
            uiFieldsForOs.fields.putInt("cid", ((GsmCellLocation) cellLocation).getCid());
        }
    }
}
