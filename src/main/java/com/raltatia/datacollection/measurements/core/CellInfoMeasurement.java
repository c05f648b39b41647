/*
 * Reads the cell list from the TelephonyManager and stores the type of the serving cell and the
 * number of other cells. When the system gives no list, neither key is set.
 */
package com.raltatia.datacollection.measurements.core;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.DataCollector;
import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;
import com.raltatia.datacollection.measurements.ui.UiMeasurement;

import java.util.List;

public final class CellInfoMeasurement extends UiMeasurement
{
    @Override
    public void read(UiFieldsForOs uiFieldsForOs)
    {
        List<CellInfo> cells = ((TelephonyManager) DataCollector.context.getSystemService(Context.TELEPHONY_SERVICE))
                .getAllCellInfo();
        if (cells != null)
        {
            int neighbourCells = 0;
            // With two registered cells, the later one's type wins, since putInt replaces the key.
            // For example, three cells with one registered give neighbourCells 2.
            for (CellInfo cell : cells)
            {
                if (cell.isRegistered())
                {
                    // One of CellInfo.TYPE_GSM, TYPE_LTE, ...
                    uiFieldsForOs.fields.putInt("cellType", cell.getCellIdentity().getType());
                }
                else
                {
                    neighbourCells++;
                }
            }
            // Set even when it is 0, so an empty list still reports no neighbours.
            uiFieldsForOs.fields.putInt("neighbourCells", neighbourCells);
        }
    }
}
