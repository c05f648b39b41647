/*
 * Bound service that lets a client request a manual speed test and receive the outcome through a
 * SpeedTestCallback. performSpeedTest first downloads the configuration and then checks the
 * configuration status stored in Preferences. On success, it builds a "manual" SPEED
 * MeasurementTask and runs it with a SpeedTestRunner whose result listener forwards to the client
 * callback. Otherwise, it reports the download's result code through onError. onCreate runs
 * AppInitializer before Android delivers any onBind.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.raltatia.datacollection.configurations.ConfigResult;
import com.raltatia.datacollection.configurations.ConfigurationManager;
import com.raltatia.datacollection.configurations.MeasurementConfig;
import com.raltatia.datacollection.DataCollector;
import com.raltatia.datacollection.utils.AppInitializer;
import com.raltatia.datacollection.utils.Preferences;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.MeasurementType;
import com.raltatia.datacollection.measurements.ResultCallbackWrapper;
import com.raltatia.datacollection.measurements.SpeedTestRunner;
import com.raltatia.datacollection.measurements.results.SpeedMeasurementResult;

public class SpeedTestService extends Service
{
    private SpeedTestInterface.SpeedTestInterfaceStub binder = new SpeedTestInterface.SpeedTestInterfaceStub()
    {
        @Override
        public final void performSpeedTest(boolean runTraceroute, final SpeedTestCallback speedTestCallback)
        {
            // The branch below is chosen from the status saved in Preferences, not from
            // configResult itself; configResult supplies only the resultCode used on the error
            // path.
            ConfigResult configResult = ConfigurationManager.Provider.getInstance()
                    .downloadConfiguration(DataCollector.context, MeasurementConfig.getDefault());

            if (ConfigResult.statusOf(Preferences.Holder.INSTANCE.getConfigStatus()) == ConfigResult.Status.SUCCESS)
            {
                // The task is stamped with the current wall-clock time before it runs, and
                // runTraceroute is passed through from the client unchanged.
                MeasurementTask speedTestTask = new MeasurementTask("manual", MeasurementType.Type.SPEED, null, runTraceroute);
                speedTestTask.timestamp = System.currentTimeMillis();
                SpeedTestRunner speedTestRunner = new SpeedTestRunner();
                // The runner's result arrives through a ResultCallbackWrapper around a listener
                // that relays both objects, either of which may be null, to the remote callback. A
                // RemoteException from the client is caught here, so it does not propagate into
                // the runner.
                speedTestRunner.resultCallback = new ResultCallbackWrapper(
                        new SpeedTestResultListener()
                        {
                            @Override
                            public final void onResult(SpeedTestResult speedTestResult,
                                                       SpeedMeasurementResult measurementResult)
                            {
                                try
                                {
                                    speedTestCallback.onResult(speedTestResult, measurementResult);
                                }
                                catch (RemoteException e)
                                {
                                }
                            }
                        }
                );
                speedTestRunner.run(speedTestTask);
            }
            else
            {
                try
                {
                    // The client receives the configuration result code instead of a result
                    // whenever the stored status is not SUCCESS.
                    speedTestCallback.onError(configResult.resultCode);
                }
                catch (RemoteException e)
                {
                }
            }
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();

        AppInitializer.initialise(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Every binding client gets the same stub instance, which this service creates once.
        return binder;
    }
}
