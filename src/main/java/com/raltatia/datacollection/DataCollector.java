/*
 * Runs one pass of every UI measurement into a shared field set and, after start, repeats that
 * pass on a single background thread at the configured interval. collect stores the Context in a
 * static field that the measurement classes and UiUpdateScheduler read, so they depend on collect
 * having set it. start first fills the shared default MeasurementConfig from the server and only
 * then schedules, so the period comes from the downloaded interval. Each finished pass counts one
 * CORE measurement and, with autoExport, also appends one JSON line to a file in the app's files
 * directory.
 */
package com.raltatia.datacollection;

import android.content.Context;

import com.raltatia.datacollection.configurations.ConfigResult;
import com.raltatia.datacollection.configurations.ConfigurationManager;
import com.raltatia.datacollection.configurations.MeasurementConfig;
import com.raltatia.datacollection.exceptions.DataCollectionException;
import com.raltatia.datacollection.internal.UiUpdateManager;
import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;
import com.raltatia.datacollection.measurements.MeasurementType;
import com.raltatia.datacollection.measurements.summary.MeasurementSummary;
import com.raltatia.datacollection.measurements.ui.UiMeasurement;
import com.raltatia.datacollection.schedules.monitors.BatteryMonitor;
import com.raltatia.datacollection.utils.StreamUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One-off and scheduled data collection.
 */
public final class DataCollector
{
    /**
     * Read by every measurement and by UiUpdateScheduler. It is volatile so the scheduler thread
     * sees the value a caller thread set.
     */
    public static volatile Context context;
    /**
     * Checked once per collect, after all reads, so a change takes effect from the next pass.
     */
    public static volatile boolean autoExport;
    /**
     * Non-null once start has scheduled. It is guarded by start being synchronized and is never
     * cleared here, so the schedule lasts for the process.
     */
    private static ScheduledExecutorService scheduler;

    private DataCollector()
    {
    }

    /**
     * Reads every measurement into one set of fields, given at most timeoutInMs (0: no limit), and
     * counts one CORE measurement. With autoExport the fields go to export.jsonl as one JSON line.
     */
    public static void collect(Context context, int timeoutInMs) throws DataCollectionException
    {
        DataCollector.context = context;
        long started = System.nanoTime();
        UiFieldsForOs uiFieldsForOs = new UiFieldsForOs();
        for (UiMeasurement measurement : UiUpdateManager.MEASUREMENTS)
        {
            measurement.read(uiFieldsForOs);
            // The limit is checked after each read, so a slow read is not cut short. With 100 ms
            // and reads of 60 ms each, the check after the second read sees 120 ms and throws, and
            // then nothing is counted or exported.
            if (timeoutInMs > 0 && System.nanoTime() - started > TimeUnit.MILLISECONDS.toNanos(timeoutInMs))
            {
                throw new DataCollectionException("Collection took over " + timeoutInMs + " ms");
            }
        }
        // Reached only when every read finished within the limit.
        MeasurementSummary.getInstance().add(MeasurementType.Type.CORE);
        if (autoExport)
        {
            FileWriter writer = null;
            try
            {
                JSONObject line = new JSONObject();
                for (String key : uiFieldsForOs.fields.keySet())
                {
                    // Bundle.get returns the boxed value, so ints, doubles, floats and strings
                    // keep their JSON types.
                    line.put(key, uiFieldsForOs.fields.get(key));
                }
                // Put after the fields, so it replaces any field that is also named timestamp.
                line.put("timestamp", System.currentTimeMillis());
                // The true flag opens the file in append mode, so each pass adds one line after
                // the earlier ones.
                writer = new FileWriter(new File(context.getFilesDir(), "export.jsonl"), true);
                writer.write(line + "\n");
            }
            catch (IOException | JSONException e)
            {
                throw new DataCollectionException("Export failed", e);
            }
            finally
            {
                // Runs on success and on failure, so the file is not left open when the write
                // throws.
                StreamUtils.closeQuietly(writer);
            }
        }
    }

    /**
     * Downloads the configuration, then collects at once and every configured interval, skipping a
     * round while the battery is low. A second start adds no second schedule.
     */
    public static synchronized void start(final Context context) throws DataCollectionException
    {
        // Fills the shared default config in place. This happens on every start, even when a
        // schedule already exists.
        ConfigResult configResult = ConfigurationManager.Provider.getInstance()
                .downloadConfiguration(context, MeasurementConfig.getDefault());
        if (ConfigResult.statusOf(configResult.resultCode) != ConfigResult.Status.SUCCESS)
        {
            // Thrown before any schedule exists, so a failed first start leaves scheduler null and
            // a later start can try again.
            throw new DataCollectionException("Configuration download failed: " + configResult);
        }
        // A second start refreshes the config but keeps the first schedule and its period.
        if (scheduler != null)
        {
            return;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // An initial delay of 0 runs a pass at once. The period is read only here, so with the
        // default 900000 ms passes come every 15 minutes, and a later download that changes
        // interval does not reschedule. On the single thread, a late pass delays the next one
        // rather than overlapping it.
        scheduler.scheduleAtFixedRate(new Runnable()
        {
            @Override
            public void run()
            {
                // Skips only this round; the next round checks the battery again.
                if (BatteryMonitor.Holder.INSTANCE.isLow())
                {
                    return;
                }
                try
                {
                    // Runs with no timeout. Catching the exception keeps the schedule alive, since
                    // an exception escaping run would stop all later runs.
                    collect(context, 0);
                }
                catch (DataCollectionException e)
                {
                    // The next round tries again.
                }
            }
        }, 0L, MeasurementConfig.getDefault().interval, TimeUnit.MILLISECONDS);
    }
}
