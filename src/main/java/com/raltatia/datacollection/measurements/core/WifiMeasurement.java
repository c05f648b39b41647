/*
 * Stores the SSID and RSSI of the current Wi-Fi connection when the system reports one.
 */
package com.raltatia.datacollection.measurements.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.DataCollector;
import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;
import com.raltatia.datacollection.measurements.ui.UiMeasurement;

public final class WifiMeasurement extends UiMeasurement
{
    @Override
    public void read(UiFieldsForOs uiFieldsForOs)
    {
        WifiInfo wifiInfo = ((WifiManager) DataCollector.context.getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo();
        // Both keys are left out when the SSID equals UNKNOWN_SSID.
        if (wifiInfo != null && !WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID()))
        {
            uiFieldsForOs.fields.putString("ssid", wifiInfo.getSSID());
            // The RSSI is in dBm.
            uiFieldsForOs.fields.putInt("rssi", wifiInfo.getRssi());
        }
    }
}
