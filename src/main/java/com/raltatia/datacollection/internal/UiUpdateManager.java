/*
 * Holds the state for periodic UI updates: a fixed list of UiMeasurements, a running flag, a
 * listener set and a scheduler. UiUpdaterService starts updates by setting running, scheduling
 * UiUpdateTask on the executor, and registering this manager with UiUpdateScheduler; stop undoes
 * those steps. On each run, the task builds one UiFieldsForOs, lets every measurement fill it in
 * array order, and hands it to every listener.
 */
package com.raltatia.datacollection.internal;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;
import com.raltatia.datacollection.internal.uitranslators.UiUpdateListener;
import com.raltatia.datacollection.measurements.LocationTracker;
import com.raltatia.datacollection.measurements.core.CellInfoMeasurement;
import com.raltatia.datacollection.measurements.core.CellLocationMeasurement;
import com.raltatia.datacollection.measurements.core.LocationData;
import com.raltatia.datacollection.measurements.core.LocationMeasurement;
import com.raltatia.datacollection.measurements.core.LocationSettings;
import com.raltatia.datacollection.measurements.core.LocationUpdateListener;
import com.raltatia.datacollection.measurements.core.NetworkTypeMeasurement;
import com.raltatia.datacollection.measurements.core.ServiceStateMeasurement;
import com.raltatia.datacollection.measurements.core.SignalStrengthMeasurement;
import com.raltatia.datacollection.measurements.core.UiUpdateScheduler;
import com.raltatia.datacollection.measurements.core.WifiMeasurement;
import com.raltatia.datacollection.measurements.ui.UiMeasurement;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UiUpdateManager implements LocationUpdateListener
{
    /**
     * A single static array that every manager shares; each tick calls read on these same
     * instances in this order.
     */
    public static final UiMeasurement[] MEASUREMENTS = {
            new SignalStrengthMeasurement(),
            new CellInfoMeasurement(),
            new CellLocationMeasurement(),
            new WifiMeasurement(),
            new ServiceStateMeasurement(),
            new NetworkTypeMeasurement(),
            new LocationMeasurement()
    };
    /**
     * getAndSet makes checking and flipping the flag one atomic step, so of two concurrent start
     * or stop calls only one acts.
     */
    final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * CopyOnWriteArraySet lets the timer thread iterate while other threads add or remove
     * listeners, and it ignores duplicate adds.
     */
    final Set<UiUpdateListener> uiListeners = new CopyOnWriteArraySet<>();
    LocationTracker locationTracker;
    ScheduledExecutorService executor;

    public final void stop()
    {
        // Only the call that sees true shuts down. For example, calling stop twice makes the first
        // call shut down and unregister, while the second sees false and does nothing.
        if (running.getAndSet(false))
        {
            // shutdownNow cancels future runs and interrupts a run in progress, so the executor
            // cannot be reused; a later start creates a new one.
            executor.shutdownNow();
            UiUpdateScheduler.getInstance().removeListener(this);
        }
    }

    @Override
    public final void onLocationChanged(LocationData location, LocationSettings locationSettings)
    {
    }

    // Task run every 500 ms while UI updates are running
    static final class UiUpdateTask implements Runnable
    {
        final UiUpdateManager manager;

        UiUpdateTask(UiUpdateManager manager)
        {
            this.manager = manager;
        }

        @Override
        public void run()
        {
            // A fresh UiFieldsForOs is built on each tick, so listeners never receive an object
            // that a later tick will overwrite.
            UiFieldsForOs uiFieldsForOs = new UiFieldsForOs();
            for (UiMeasurement measurement : MEASUREMENTS)
            {
                measurement.read(uiFieldsForOs);
            }
            // Under scheduleAtFixedRate, a RuntimeException that escapes a measurement or listener
            // suppresses all later runs of this task.
            for (UiUpdateListener listener : manager.uiListeners)
            {
                listener.onUiUpdate(uiFieldsForOs);
            }
        }
    }
}
