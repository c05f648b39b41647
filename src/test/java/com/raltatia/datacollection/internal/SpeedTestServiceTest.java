/*
 * Robolectric tests of the speed test. They cover full runs through the service's binder against a
 * local backend stub, direct SpeedTestRunner runs on edited configs, and unit checks of the speed
 * arithmetic, config status codes and parceling. Because Robolectric's clock stands still, setUp
 * starts a thread that advances SystemClock and the OS sent-byte counter together by 2 ms and 250
 * bytes every 2 ms of real time. This lets stages end and makes OS-traffic speeds come out at a
 * known 1000 kbit/s.
 */
package com.raltatia.datacollection.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.raltatia.datacollection.configurations.ConfigResult;
import com.raltatia.datacollection.configurations.ConfigurationManager;
import com.raltatia.datacollection.configurations.MeasurementConfig;
import com.raltatia.datacollection.measurements.MeasurementTask;
import com.raltatia.datacollection.measurements.MeasurementType;
import com.raltatia.datacollection.measurements.ResultCallbackWrapper;
import com.raltatia.datacollection.measurements.SpeedTestRunner;
import com.raltatia.datacollection.measurements.results.SpeedMeasurementResult;
import com.raltatia.datacollection.measurements.speedtest.BaseMeasurement;
import com.raltatia.datacollection.measurements.speedtest.MeasurementState;
import com.raltatia.datacollection.measurements.summary.MeasurementSummary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestServiceTest
{
    /**
     * What the OS counts as sent while the clock runs: 125 bytes a ms is 1000 kbit/s.
     */
    private static final int TX_BYTES_PER_MS = 125;

    private BackendStub backend;
    private Thread clock;
    private IBinder service;

    /**
     * Callback stub and result listener in one; the lists are copy-on-write because callbacks may
     * come from measurement threads while the test thread reads them.
     */
    static final class Results extends SpeedTestCallback.SpeedTestCallbackStub implements SpeedTestResultListener
    {
        final List<SpeedTestResult> progress = new CopyOnWriteArrayList<>();
        final List<SpeedMeasurementResult> finals = new CopyOnWriteArrayList<>();
        volatile Integer error;

        @Override
        public void onResult(SpeedTestResult speedTestResult, SpeedMeasurementResult measurementResult)
        {
            // A null measurement result marks a progress report; only the final report carries
            // one.
            if (measurementResult == null)
            {
                progress.add(speedTestResult);
            }
            else
            {
                finals.add(measurementResult);
            }
        }

        @Override
        public void onError(int errorCode)
        {
            error = errorCode;
        }
    }

    @Before
    public void setUp() throws Exception
    {
        backend = new BackendStub(0);
        backend.duration = 1000L;
        System.setProperty("datacollection.config.url", backend.url() + "/config");
        // Binds directly to a created service, so transact calls reach its binder in the same
        // process.
        service = Robolectric.buildService(SpeedTestService.class).create().get().onBind(new Intent());
        // Robolectric's SystemClock stands still; a device's runs, and so does the OS traffic count.
        clock = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Each 2 ms step adds 2 * 125 = 250 bytes, which keeps the counter at 125
                    // bytes per simulated ms.
                    for (int sent = 0; ; sent += 2 * TX_BYTES_PER_MS)
                    {
                        Thread.sleep(2);
                        ShadowTrafficStats.setTotalTxBytes(sent);
                        ShadowSystemClock.advanceBy(Duration.ofMillis(2));
                    }
                }
                catch (InterruptedException e)
                {
                    // The test is over.
                }
            }
        });
        clock.start();
    }

    @After
    public void tearDown() throws InterruptedException
    {
        // The interrupt ends the sleep loop, and join makes sure no clock step runs into the next
        // test.
        clock.interrupt();
        clock.join();
        backend.stop();
    }

    private Results performSpeedTest(boolean runTraceroute) throws RemoteException
    {
        Results results = new Results();
        Parcel data = Parcel.obtain();
        // The token must match the interface the service checks, and the fields follow in the
        // order it reads them: the traceroute flag, then the callback binder.
        data.writeInterfaceToken("com.raltatia.datacollection.internal.ISpeedTestInterface");
        data.writeInt(runTraceroute ? 1 : 0);
        data.writeStrongBinder(results);
        // No reply Parcel and flags 0; the assertions that follow rely on the call returning only
        // once the test has reported.
        service.transact(1, data, null, 0);
        data.recycle();
        return results;
    }

    private static int speedTests()
    {
        // The greedy .* keeps the whole digit run, so "{CORE=3, SPEED=12}" gives "12". With no
        // SPEED entry nothing matches, the text still starts with "{", and the count is 0.
        String count = MeasurementSummary.getInstance().getSummary().replaceAll(".*SPEED=(\\d+).*", "$1");
        return count.startsWith("{") ? 0 : Integer.parseInt(count);
    }

    /**
     * Runs a speed test on a config that the test has changed.
     */
    private SpeedMeasurementResult runOn(MeasurementConfig config)
    {
        Results results = new Results();
        SpeedTestRunner runner = new SpeedTestRunner();
        runner.resultCallback = new ResultCallbackWrapper(results);
        // run works on the calling thread, so the single final result is already in finals when it
        // returns.
        runner.run(new MeasurementTask("test", MeasurementType.Type.SPEED, config, false));
        assertEquals(1, results.finals.size());
        return results.finals.get(0);
    }

    private MeasurementConfig downloadedConfig()
    {
        MeasurementConfig config = new MeasurementConfig();
        // Fills the config from the backend stub's /config answer, as the service would.
        ConfigurationManager.Provider.getInstance().downloadConfiguration(RuntimeEnvironment.getApplication(), config);
        return config;
    }

    @Test
    public void speedTestReportsProgressThenOneResultAndCountsIt() throws Exception
    {
        int before = speedTests();
        Results results = performSpeedTest(false);

        assertNull(results.error);
        assertFalse(results.progress.isEmpty());
        assertEquals("DOWNLOAD", results.progress.get(0).stage);
        assertEquals("UPLOAD", results.progress.get(results.progress.size() - 1).stage);
        assertEquals(1, results.finals.size());
        SpeedMeasurementResult result = results.finals.get(0);
        assertTrue(result.downloadSpeed > 0);
        assertTrue(result.uploadSpeed > 0);
        assertTrue(result.downloadTimeToFirstByte >= 0);
        assertTrue(result.uploadTimeToFirstByte >= 0);
        assertEquals(backend.url(), result.downloadEndpoint);
        assertEquals(backend.url(), result.uploadEndpoint);
        assertEquals(0, result.tracerouteHops);
        // The summary is process-wide, so the count is compared with the one taken before the run.
        assertEquals(before + 1, speedTests());
    }

    @Test
    public void speedTestWithTracerouteCountsTheHopsToTheServer() throws Exception
    {
        Results results = performSpeedTest(true);

        assertEquals(1, results.finals.size());
        assertTrue(results.finals.get(0).tracerouteHops >= 1);
    }

    @Test
    public void noConfigurationAnswerReportsMinusOneAndMeasuresNothing() throws Exception
    {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("datacollection.config.url", "http://localhost:" + closed.getLocalPort() + "/config");
        int before = speedTests();

        Results results = performSpeedTest(false);

        // -1 is the code for no answer, the same value getConfigStatus uses.
        assertEquals(Integer.valueOf(-1), results.error);
        assertTrue(results.progress.isEmpty() && results.finals.isEmpty());
        assertEquals(before, speedTests());
    }

    @Test
    public void osTrafficUploadSpeedIsWhatTheOsCountedInTheWindow()
    {
        backend.osTraffic = true;
        SpeedMeasurementResult result = runOn(downloadedConfig());

        // Expected 125 * 8 = 1000 kbit/s, with a tolerance of 1000 / 20 = 50, that is 5%.
        assertEquals(TX_BYTES_PER_MS * 8, result.uploadSpeed, TX_BYTES_PER_MS * 8 / 20);
        assertTrue(result.downloadSpeed > 0);
    }

    @Test
    public void noUploadUrlFailsTheUploadStageAlone()
    {
        MeasurementConfig config = downloadedConfig();
        // Makes UploadSourceProvider return null, so only the upload stage fails.
        config.uploadUrl = null;
        SpeedMeasurementResult result = runOn(config);

        assertTrue(result.downloadSpeed > 0);
        assertEquals(0, result.uploadSpeed);
        assertNull(result.uploadEndpoint);
    }

    @Test
    public void speedIsKilobitsFromBytesAndDuration()
    {
        MeasurementState state = new MeasurementState();
        state.setDownloadBytes(250000);
        // No duration yet, so speedOf returns 0; after 1000 ms the speed is 250000 * 8 / 1000 =
        // 2000.
        assertEquals(0, state.downloadSpeed);
        state.setDownloadDuration(1000);
        assertEquals(2000, state.downloadSpeed);
        state.setUploadDuration(400);
        state.setUploadBytes(5000);
        // 5000 * 8 / 400 = 100 in buffer mode.
        assertEquals(100, state.getUploadRate());
        state.transferMode = MeasurementState.TransferMode.OS_TRAFFIC;
        state.setTrafficBytes(1000);
        state.setTrafficDuration(20);
        // After the mode switch, 1000 * 8 / 20 = 400 comes from the traffic pair, and the upload
        // pair is ignored.
        assertEquals(400, state.getUploadRate());
    }

    @Test
    public void onlyCode200IsASuccess()
    {
        assertEquals(ConfigResult.Status.SUCCESS, ConfigResult.statusOf(200));
        for (int code : new int[]{-1, 204, 404, 500})
        {
            // 204 counts as a failure too, as do 404, 500 and -1 for no answer.
            assertEquals(ConfigResult.Status.FAILURE, ConfigResult.statusOf(code));
        }
    }

    @Test
    public void resultsReadBackWhatTheyWrite()
    {
        MeasurementState state = new MeasurementState();
        state.stage = BaseMeasurement.MeasurementType.UPLOAD;
        // 1000 * 8 / 8 = 1000 and 500 * 8 / 8 = 500, so the speeds read back equal the byte
        // counts.
        state.setDownloadBytes(1000);
        state.setDownloadDuration(8);
        state.setUploadBytes(500);
        state.setUploadDuration(8);
        state.downloadTimeToFirstByte = 12;
        state.uploadTimeToFirstByte = 34;
        state.downloadEndpoint = "down";
        state.uploadEndpoint = "up";
        Parcel parcel = Parcel.obtain();
        new SpeedTestResult(state).writeToParcel(parcel, 0);
        // Both objects go into one parcel back to back; setDataPosition(0) rewinds, and reading
        // them in the same order shows that neither reads too much or too little.
        new SpeedMeasurementResult(99L, state, 3).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        SpeedTestResult progress = SpeedTestResult.CREATOR.createFromParcel(parcel);
        SpeedMeasurementResult result = SpeedMeasurementResult.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("UPLOAD", progress.stage);
        assertEquals(1000, progress.downloadSpeed);
        assertEquals(500, progress.uploadSpeed);
        assertEquals(99L, result.timestamp);
        assertEquals(1000, result.downloadSpeed);
        assertEquals(500, result.uploadSpeed);
        assertEquals(12, result.downloadTimeToFirstByte);
        assertEquals(34, result.uploadTimeToFirstByte);
        assertEquals("down", result.downloadEndpoint);
        assertEquals("up", result.uploadEndpoint);
        assertEquals(3, result.tracerouteHops);
    }
}
