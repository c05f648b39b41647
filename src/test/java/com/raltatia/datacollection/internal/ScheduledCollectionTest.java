/*
 * Drives scheduled collection through raw binder calls. With no configuration, call 4 must throw
 * IllegalStateException and nothing runs. With the backend stub serving a 400 ms interval, core
 * measurements must appear only after call 6 with 80, and a second call 4 must not add rounds.
 */
package com.raltatia.datacollection.internal;

import static com.raltatia.datacollection.internal.SynchronousServiceTest.call;
import static com.raltatia.datacollection.internal.SynchronousServiceTest.coreMeasurements;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import stubs.BackendStub;

/**
 * start() schedules once per process, so its cases run in order in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledCollectionTest
{
    @Test
    public void startCollectsAtOnceAndEveryIntervalUnlessTheBatteryIsLow() throws Exception
    {
        IBinder service = SynchronousServiceTest.bindNewService();
        // Binding port 0 takes a free port, and closing it leaves a URL that refuses connections.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("datacollection.config.url", "http://localhost:" + closed.getLocalPort() + "/config");
        try
        {
            call(service, 4, null).readException();
            fail("start ran without a configuration");
        }
        catch (IllegalStateException expected)
        {
        }
        Thread.sleep(500);
        assertEquals(0, coreMeasurements(service));

        BackendStub backend = new BackendStub(0);
        backend.interval = 400L;
        System.setProperty("datacollection.config.url", backend.url() + "/config");
        call(service, 6, 5);
        call(service, 4, null);
        Thread.sleep(1000);
        assertEquals(0, coreMeasurements(service));

        call(service, 6, 80);
        Thread.sleep(2100);
        int rounds = coreMeasurements(service);
        // Expected: about one round at once plus 2100 / 400 ≈ 5 more; the range allows for timing
        // slack.
        assertTrue(String.valueOf(rounds), rounds >= 4 && rounds <= 7);

        call(service, 4, null);
        Thread.sleep(2000);
        int more = coreMeasurements(service) - rounds;
        // 2000 / 400 gives about five rounds; a second schedule would give about ten, above the
        // bound of 7.
        assertTrue(String.valueOf(more), more >= 3 && more <= 7);
        backend.stop();
    }
}
