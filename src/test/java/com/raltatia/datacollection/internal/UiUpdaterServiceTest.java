/*
 * Binds UiUpdaterService and drives it through raw transactions under its descriptor: code 3
 * registers a callback binder, code 4 removes one, code 1 starts periodic updates and code 2 stops
 * them. Updates records each Bundle delivered to onUiUpdate, and the tests sleep in real time,
 * then count or inspect what arrived, so their bounds allow for timer jitter. One test gives the
 * host values first and checks every field plus the GPS listener tied to running updates; another
 * gives none and expects those keys absent; the last checks that removal and stopping each end
 * delivery.
 */
package com.raltatia.datacollection.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.telephony.CellInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;
import com.raltatia.datacollection.internal.uitranslators.UiFieldsOfNeighbourCellsForOs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UiUpdaterServiceTest
{
    /**
     * Written as the interface token of every call, so it must match the descriptor the service's
     * stub expects.
     */
    private static final String DESCRIPTOR = "com.raltatia.datacollection.internal.IUiUpdateInterface";

    private final Application application = RuntimeEnvironment.getApplication();
    private final Updates updates = new Updates();
    private ServiceController<UiUpdaterService> controller;
    private IBinder service;

    /**
     * A host's callback, reached through a Parcel as a remote client's would be.
     */
    static final class Updates extends UiUpdateCallback.UiUpdateCallbackStub
    {
        /**
         * Copy-on-write because deliveries arrive on another thread while the test thread reads
         * size and elements.
         */
        final List<Bundle> received = new CopyOnWriteArrayList<>();

        @Override
        public void onUiUpdate(UiFieldsForOs uiFieldsForOs)
        {
            // Only the fields Bundle is kept; neighbour-cell updates are ignored below.
            received.add(uiFieldsForOs.fields);
        }

        @Override
        public void onNeighbourCellsUpdate(UiFieldsOfNeighbourCellsForOs uiFieldsForOs)
        {
        }

        @Override
        public IBinder asBinder()
        {
            // Returning itself lets writeStrongBinder put this object into the Parcel, so the
            // service receives a binder and calls back through it.
            return this;
        }
    }

    @Before
    public void bind()
    {
        controller = Robolectric.buildService(UiUpdaterService.class).create();
        service = controller.get().onBind(new Intent(application, UiUpdaterService.class));
    }

    @After
    public void unbind()
    {
        // Destroying the service after each test ends its updates so they don't run on into the
        // next test.
        controller.destroy();
    }

    /**
     * No reply is read back; the token is always written, and a callback binder only when one is
     * given, so codes 1 and 2 carry just the token.
     */
    private void call(int code, IBinder callback) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        if (callback != null)
        {
            data.writeStrongBinder(callback);
        }
        service.transact(code, data, null, 0);
        data.recycle();
    }

    @Test
    public void startedUpdatesBringTheHostsValuesTwiceASecondAndFollowTheLocation() throws Exception
    {
        HostValues.give(application);
        ShadowLocationManager locationManager = shadowOf(application.getSystemService(LocationManager.class));
        // The callback is registered before start so the first tick already has a listener to
        // deliver to.
        call(3, updates);
        call(1, null);
        // At two updates a second, 1200 ms gives about two; the 2 to 4 range absorbs when the
        // first tick lands and scheduling delay.
        Thread.sleep(1200);

        assertTrue(updates.received.size() >= 2 && updates.received.size() <= 4);
        // The earliest Bundle is checked, so every host value must already be present in the first
        // update.
        Bundle fields = updates.received.get(0);
        assertEquals(-95, fields.getInt("signalDbm"));
        assertTrue(fields.containsKey("signalLevel"));
        assertEquals(CellInfo.TYPE_LTE, fields.getInt("cellType"));
        assertEquals(1, fields.getInt("neighbourCells"));
        assertEquals(1234, fields.getInt("lac"));
        assertEquals(56789, fields.getInt("cid"));
        assertEquals("\"HostWifi\"", fields.getString("ssid"));
        assertEquals(-61, fields.getInt("rssi"));
        assertEquals(ServiceState.STATE_IN_SERVICE, fields.getInt("serviceState"));
        assertEquals("Host Operator", fields.getString("operator"));
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, fields.getInt("networkType"));
        assertEquals(48.2, fields.getDouble("latitude"), 1e-9);
        assertEquals(7f, fields.getFloat("accuracy"), 1e-6);

        // Location updates run while the updates do, and a new location reaches the fields.
        assertEquals(1, locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(50.1);
        moved.setLongitude(8.7);
        locationManager.simulateLocation(moved);
        // The simulated location reaches its listener through the main looper, and idling it runs
        // that queued callback before the wait.
        shadowOf(Looper.getMainLooper()).idle();
        // 700 ms is longer than one 500 ms period, so at least one update after the move should
        // carry 50.1.
        Thread.sleep(700);
        assertEquals(50.1, updates.received.get(updates.received.size() - 1).getDouble("latitude"), 1e-9);

        call(2, null);
        // Stopping must also unregister the GPS listener.
        assertTrue(locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void valuesTheHostDoesNotGiveAreLeftOut() throws Exception
    {
        call(3, updates);
        call(1, null);
        // 300 ms only suffices if the first update goes out soon after start, which this test
        // relies on.
        Thread.sleep(300);

        Bundle fields = updates.received.get(0);
        // Without HostValues.give none of these keys may be present, not even with default values.
        for (String key : new String[]{"signalLevel", "signalDbm", "cellType", "lac", "cid", "ssid", "rssi",
                "serviceState", "operator", "networkType", "latitude", "longitude", "accuracy"})
        {
            assertFalse(key, fields.containsKey(key));
        }
    }

    @Test
    public void removeListenerAndStopEndDelivery() throws Exception
    {
        Updates other = new Updates();
        call(3, updates);
        call(3, other);
        call(1, null);
        Thread.sleep(300);
        // One of the two callbacks is removed after the first updates while the other stays
        // registered.
        call(4, updates);
        int delivered = updates.received.size();
        Thread.sleep(700);
        assertEquals(delivered, updates.received.size());
        // Both callbacks got the same updates until the removal, so other can only exceed
        // delivered if updates went on afterwards.
        assertTrue(other.received.size() > delivered);

        call(2, null);
        // The 100 ms pause lets a delivery already under way finish before the count is fixed.
        Thread.sleep(100);
        int afterStop = other.received.size();
        Thread.sleep(700);
        assertEquals(afterStop, other.received.size());
    }
}
