/*
 * Drives SynchronousService through raw binder transactions and checks what its codes do: code 1
 * returns a summary holding a CORE=n count, codes 2 and 3 (with a timeout argument) each collect
 * once, code 5 switches auto export and code 6 sets the battery level. Every test binds a fresh
 * service after HostValues.give has prepared the application, and reads its results back through
 * the same binder, so the checks see counts and settings as a client would. Exported lines are
 * read from export.jsonl in the application's files directory.
 */
package com.raltatia.datacollection.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.raltatia.datacollection.DataCollector;
import com.raltatia.datacollection.exceptions.DataCollectionException;
import com.raltatia.datacollection.schedules.monitors.BatteryMonitor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SynchronousServiceTest
{
    private final Application application = RuntimeEnvironment.getApplication();
    private IBinder service;

    @Before
    public void bind()
    {
        // HostValues.give must come before binding; the ssid, lac and latitude asserted later are
        // expected to come from it.
        HostValues.give(application);
        service = bindNewService();
    }

    static IBinder bindNewService()
    {
        // Only create is run on the controller before onBind, so the service gets whatever setup
        // its onCreate does, which the persistence test relies on to read settings back.
        return Robolectric.buildService(SynchronousService.class).create().get().onBind(new Intent());
    }

    /**
     * Builds one transaction with the interface token first, then the int argument if there is one
     * (null means none), then transacts with flags 0; the data parcel is recycled here, but the
     * reply is returned unread and belongs to the caller.
     */
    static Parcel call(IBinder service, int code, Integer argument) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(SynchronousInterface.SynchronousInterfaceStub.DESCRIPTOR);
        if (argument != null)
        {
            data.writeInt(argument);
        }
        service.transact(code, data, reply, 0);
        data.recycle();
        return reply;
    }

    /**
     * The CORE count of the summary, read through the binder.
     */
    static int coreMeasurements(IBinder service) throws RemoteException
    {
        Parcel reply = call(service, 1, null);
        // readException consumes the status written ahead of the result and rethrows a remote
        // failure, so readString then starts at the summary itself.
        reply.readException();
        // For a summary such as {A=2, CORE=3} the pattern keeps just 3; with no CORE=digits
        // nothing matches and the whole summary stays, which the next line maps to 0 when it
        // starts with {.
        String count = reply.readString().replaceAll(".*CORE=(\\d+).*", "$1");
        reply.recycle();
        return count.startsWith("{") ? 0 : Integer.parseInt(count);
    }

    private List<String> exported() throws Exception
    {
        File export = new File(application.getFilesDir(), "export.jsonl");
        // A missing file gives an empty list, so never having exported and having exported nothing
        // look the same.
        return export.exists() ? Files.readAllLines(export.toPath()) : List.<String>of();
    }

    @Test
    public void eachCollectCountsOneCoreMeasurement() throws Exception
    {
        // Compared against the starting count, so the check holds whatever count the service
        // already has.
        int before = coreMeasurements(service);
        call(service, 2, null);
        assertEquals(before + 1, coreMeasurements(service));
        // Code 3 with 2000 is expected to collect like code 2 and count one more.
        call(service, 3, 2000);
        assertEquals(before + 2, coreMeasurements(service));
    }

    @Test
    public void autoExportAppendsOneLineOfTheCollectedFieldsOnlyWhileOn() throws Exception
    {
        // Auto export starts off, so this collect must leave no exported line.
        call(service, 2, null);
        assertTrue(exported().isEmpty());

        call(service, 5, 1);
        call(service, 2, null);
        List<String> lines = exported();
        assertEquals(1, lines.size());
        JSONObject line = new JSONObject(lines.get(0));
        assertEquals("\"HostWifi\"", line.getString("ssid"));
        assertEquals(1234, line.getInt("lac"));
        assertEquals(48.2, line.getDouble("latitude"), 1e-9);
        // The timestamp only has to lie within a minute of now, leaving room for a slow run.
        assertTrue(Math.abs(System.currentTimeMillis() - line.getLong("timestamp")) < 60000);

        // After export is switched off with 0, the next collect must not add a second line.
        call(service, 5, 0);
        call(service, 2, null);
        assertEquals(1, exported().size());
    }

    @Test
    public void autoExportAndBatteryLevelSurviveANewServiceInstance() throws Exception
    {
        call(service, 5, 1);
        call(service, 6, 5);
        // A new process starts with the defaults; the service reads the settings back.
        DataCollector.autoExport = false;
        // FULL differs from the stored 5, so the later assert can only pass if the new service
        // reads the level back.
        BatteryMonitor.Holder.INSTANCE.batteryLevel = BatteryMonitor.FULL;

        IBinder again = bindNewService();
        assertTrue(DataCollector.autoExport);
        assertEquals(5, BatteryMonitor.Holder.INSTANCE.batteryLevel);
        // The exported line shows the restored flag also governs collecting, not just the field.
        call(again, 2, null);
        assertEquals(1, exported().size());
    }

    @Test
    public void collectOverItsTimeoutFailsAndCountsNothing() throws Exception
    {
        int before = coreMeasurements(service);
        // Each system-service lookup is slowed by 20 ms, so a collect that makes enough lookups
        // outlasts a 50 ms timeout.
        Context slow = new ContextWrapper(application)
        {
            @Override
            public Object getSystemService(String name)
            {
                try
                {
                    Thread.sleep(20);
                }
                catch (InterruptedException e)
                {
                    // Restores the interrupt flag that the interrupted sleep cleared.
                    Thread.currentThread().interrupt();
                }
                return super.getSystemService(name);
            }
        };
        try
        {
            // Called directly rather than through the binder, yet counts read through the binder
            // must reflect it, so the two share the count and a timed-out collect must not add to
            // it.
            DataCollector.collect(slow, 50);
            fail("collect ran past its timeout");
        }
        catch (DataCollectionException expected)
        {
        }
        assertEquals(before, coreMeasurements(service));
        // A timeout of 0 is expected to set no limit, so the same slow context now completes and
        // counts once.
        DataCollector.collect(slow, 0);
        assertEquals(before + 1, coreMeasurements(service));
    }

    @Test
    public void batteryIsLowBelowFifteenPercent()
    {
        BatteryMonitor monitor = BatteryMonitor.Holder.INSTANCE;
        // 14 and 15 pin the boundary: low means strictly below 15.
        monitor.batteryLevel = 14;
        assertTrue(monitor.isLow());
        monitor.batteryLevel = 15;
        assertFalse(monitor.isLow());
    }
}
