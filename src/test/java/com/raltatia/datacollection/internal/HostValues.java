/*
 * Test helper that loads Robolectric's shadow telephony, Wi-Fi and location services with fixed
 * values. Code that reads these services then sees a registered LTE cell with a signal, in-service
 * state with an operator, a Wi-Fi connection and a GPS fix. give must run with the test's
 * Application before that code reads the services.
 */
package com.raltatia.datacollection.internal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

/**
 * Radio, Wi-Fi and location values given by the host's system services, as a device would.
 */
final class HostValues
{
    private HostValues()
    {
    }

    static void give(Application application)
    {
        ShadowTelephonyManager telephony = shadowOf(application.getSystemService(TelephonyManager.class));
        // Only the LTE part carries a value, RSRP -95 dBm; the other technologies keep their
        // defaults.
        telephony.setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build(), new CellSignalStrengthNr()));
        // One registered and one unregistered LTE cell, so the list holds more than the serving
        // cell.
        telephony.setAllCellInfo(Arrays.asList(CellInfoLteBuilder.newBuilder().setRegistered(true).build(),
                CellInfoLteBuilder.newBuilder().setRegistered(false).build()));
        GsmCellLocation cellLocation = new GsmCellLocation();
        cellLocation.setLacAndCid(1234, 56789);
        telephony.setCellLocation(cellLocation);
        ServiceState serviceState = new ServiceState();
        serviceState.setState(ServiceState.STATE_IN_SERVICE);
        // Long name, short name and numeric operator code, in that order.
        serviceState.setOperatorName("Host Operator", "Host", "00101");
        telephony.setServiceState(serviceState);
        telephony.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("HostWifi");
        // RSSI -61 dBm on the same WifiInfo that then becomes the connection info.
        shadowOf(wifiInfo).setRssi(-61);
        shadowOf(application.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.2);
        location.setLongitude(16.4);
        // Latitude 48.2, longitude 16.4 and accuracy 7 m, stored as the last known GPS_PROVIDER
        // fix.
        location.setAccuracy(7f);
        shadowOf(application.getSystemService(LocationManager.class)).setLastKnownLocation(
                LocationManager.GPS_PROVIDER, location);
    }
}
