/*
 * Bound service that exposes summary queries, collection triggers and two settings to clients over
 * SynchronousInterface. Each binder method delegates to DataCollector, MeasurementSummary,
 * BatteryMonitor or Preferences, using the application context. A DataCollectionException is
 * rethrown as an unchecked IllegalStateException that keeps the original message and cause,
 * because the interface methods declare no checked exceptions.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.raltatia.datacollection.exceptions.DataCollectionException;
import com.raltatia.datacollection.DataCollector;
import com.raltatia.datacollection.measurements.summary.MeasurementSummary;
import com.raltatia.datacollection.schedules.monitors.BatteryMonitor;
import com.raltatia.datacollection.utils.AppInitializer;
import com.raltatia.datacollection.utils.Preferences;

public class SynchronousService extends Service
{

    @Override
    public void onCreate()
    {
        super.onCreate();

        AppInitializer.initialise(getApplicationContext());
    }

    private SynchronousInterface.SynchronousInterfaceStub binder = new SynchronousInterface.SynchronousInterfaceStub()
    {
        @Override
        public final String getMeasurementSummary()
        {
            // Returns whatever string the shared MeasurementSummary instance currently holds.
            return MeasurementSummary.getInstance().getSummary();
        }

        @Override
        public final void collect()
        {
            try
            {
                // Same call as collect(int) with a timeout of 0.
                DataCollector.collect(getApplicationContext(), 0);
            }
            catch (DataCollectionException e)
            {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }

        @Override
        public final void collect(final int timeoutInMs)
        {
            try
            {
                // The caller's timeout is passed straight to DataCollector.collect with no range
                // check here.
                DataCollector.collect(getApplicationContext(), timeoutInMs);
            }
            catch (DataCollectionException e)
            {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }

        @Override
        public final void start()
        {
            try
            {
                DataCollector.start(getApplicationContext());
            }
            catch (DataCollectionException e)
            {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }

        @Override
        public final void setAutoExport(boolean exp)
        {
            // Sets DataCollector's static context and flag, then persists the flag under the
            // "autoExport" key; commit writes synchronously before returning.
            DataCollector.context = getApplicationContext();
            DataCollector.autoExport = exp;

            Preferences.Holder.INSTANCE.getPreferences().edit().putBoolean("autoExport", DataCollector.autoExport)
                    .commit();
        }

        @Override
        public final void setBatteryLevel(int battery)
        {
            // The in-memory level on BatteryMonitor and the saved copy are set from the same
            // value, so both agree after the call.
            BatteryMonitor.Holder.INSTANCE.batteryLevel = battery;
            Preferences.Holder.INSTANCE.saveBatteryLevel(battery);
        }


    };

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }
}
