/*
 * Bound service that relays periodic UI snapshots to remote clients. Its constructor adds the
 * service as a listener on its UiUpdateManager, so each tick's UiFieldsForOs reaches onUiUpdate.
 * onUiUpdate then forwards the snapshot to every registered UiUpdateCallback. The binder's start
 * creates a single-thread scheduler that runs UiUpdateTask every 500 ms, and stop or onDestroy
 * ends those updates. Clients register and unregister their callbacks through addListener and
 * removeListener.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.raltatia.datacollection.utils.AppInitializer;
import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;
import com.raltatia.datacollection.measurements.core.UiUpdateScheduler;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class UiUpdaterService extends Service implements
        com.raltatia.datacollection.internal.uitranslators.UiUpdateListener
{
    /**
     * Remote callbacks, matched by the binder they wrap, so a removeListener call with a fresh
     * proxy finds the entry that addListener stored.
     */
    final Set<UiUpdateCallback> listeners = new CopyOnWriteArraySet<>();
    private UiUpdateManager updateManager = new UiUpdateManager();
    private UiUpdateInterface.UiUpdateInterfaceStub binder;

    public UiUpdaterService()
    {
        updateManager.uiListeners.add(this);
        binder = new UiUpdateInterface.UiUpdateInterfaceStub()
        {
            @Override
            public final void start()
            {
                UiUpdateManager manager = updateManager;
                // Only the first start acts. For example, the sequence start, start, stop creates
                // one executor and shuts it down once.
                if (!manager.running.getAndSet(true))
                {
                    manager.executor = Executors.newSingleThreadScheduledExecutor();
                    // An initial delay of 0 produces the first snapshot at once, and later runs
                    // are spaced 500 ms apart on a single thread.
                    manager.executor.scheduleAtFixedRate(new UiUpdateManager.UiUpdateTask(manager), 0L, 500L,
                            TimeUnit.MILLISECONDS);
                    UiUpdateScheduler.getInstance().addListener(manager);
                }
            }

            @Override
            public final void stop()
            {
                updateManager.stop();
            }

            @Override
            public void addListener(UiUpdateCallback callback)
            {
                listeners.add(callback);
            }

            @Override
            public void removeListener(UiUpdateCallback callback)
            {
                listeners.remove(callback);
            }
        };
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        AppInitializer.initialise(getApplicationContext());
    }

    @Override
    public void onDestroy()
    {
        // Clearing the manager's listeners before stopping means a tick that is already running no
        // longer reaches this service.
        if (updateManager != null)
        {
            updateManager.uiListeners.remove(this);
            updateManager.uiListeners.clear();
            updateManager.stop();
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent)
    {

        return binder;
    }

    @Override
    public final void onUiUpdate(UiFieldsForOs uiFieldsForOs)
    {
        for (final UiUpdateCallback callback : listeners)
        {
            try
            {
                callback.onUiUpdate(uiFieldsForOs);
            }
            catch (RemoteException e)
            {
                // A callback whose transact fails is dropped, and removing it during the loop is
                // allowed because the set's iterator works on a snapshot.
                listeners.remove(callback);
            }
        }
    }
}
