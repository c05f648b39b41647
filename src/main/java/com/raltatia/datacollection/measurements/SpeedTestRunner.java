/*
 * Drives one speed test task: the download stage, then the upload stage, then an optional hop
 * count, then one final report and one SPEED count. Both stages share one MeasurementState, so the
 * final result holds both speeds. resultCallback must be set before run, because each stage and
 * the final report use it.
 */
package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.configurations.MeasurementConfig;
import com.raltatia.datacollection.internal.SpeedTestResult;
import com.raltatia.datacollection.measurements.results.SpeedMeasurementResult;
import com.raltatia.datacollection.measurements.speedtest.BaseMeasurement;
import com.raltatia.datacollection.measurements.speedtest.MeasurementState;
import com.raltatia.datacollection.measurements.speedtest.download.DownloadMeasurement;
import com.raltatia.datacollection.measurements.speedtest.upload.UploadMeasurement;
import com.raltatia.datacollection.measurements.speedtest.upload.UploadSourceProvider;
import com.raltatia.datacollection.measurements.summary.MeasurementSummary;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;

/**
 * Runs a download and then an upload measurement, and reports one final result.
 */
public final class SpeedTestRunner
{
    /**
     * Together these bound the probe at up to 30 tries of 1 s each, so an unreachable server costs
     * about 30 s.
     */
    private static final int MAX_HOPS = 30;
    private static final int HOP_TIMEOUT_MS = 1000;

    public ResultCallbackWrapper resultCallback;

    public void run(MeasurementTask task)
    {
        MeasurementConfig config = task.config;
        MeasurementState state = new MeasurementState();
        state.sourceParams = config;
        // runStage waits for the stage's threads, so the upload starts only after the download has
        // finished.
        runStage(new DownloadMeasurement(config.duration, config.threads, config), state);
        runStage(new UploadMeasurement(config.duration, config.threads, config, new UploadSourceProvider()), state);
        // 0 means no traceroute was requested; -1 means it failed or got no answer.
        int hops = task.runTraceroute ? countHops(config.downloadUrl) : 0;
        resultCallback.onResult(new SpeedTestResult(state), new SpeedMeasurementResult(task.timestamp, state, hops));
        // Counted after the report, so only a finished run counts.
        MeasurementSummary.getInstance().add(MeasurementType.Type.SPEED);
    }

    private void runStage(BaseMeasurement measurement, MeasurementState state)
    {
        // Set before start, so progress reaches the same callback from the first moment.
        measurement.resultCallback = resultCallback;
        measurement.start(state);
        measurement.awaitThreads();
    }

    /**
     * The least TTL at which the server answers, -1 when it does not within MAX_HOPS.
     */
    static int countHops(String url)
    {
        try
        {
            InetAddress server = InetAddress.getByName(new URL(url).getHost());
            for (int ttl = 1; ttl <= MAX_HOPS; ttl++)
            {
                // A null interface means any interface, and the ttl limits how many hops the probe
                // may travel. For a server 5 hops away, ttl 1 to 4 fail and 5 is returned.
                if (server.isReachable(null, ttl, HOP_TIMEOUT_MS))
                {
                    return ttl;
                }
            }
        }
        catch (IOException e)
        {
            // The server cannot be resolved or probed: no hop count.
        }
        return -1;
    }
}
