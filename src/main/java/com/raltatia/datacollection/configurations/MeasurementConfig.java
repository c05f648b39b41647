/*
 * Holds the speed test and scheduling settings, with one shared default instance that the
 * configuration download overwrites in place.
 */
package com.raltatia.datacollection.configurations;

/**
 * The measurement settings, filled in by ConfigurationManager from the configuration server.
 */
public final class MeasurementConfig
{
    /**
     * Shared by DataCollector.start, ConfigurationManager and MeasurementTask, so a change here is
     * seen by every caller of getDefault.
     */
    private static final MeasurementConfig DEFAULT = new MeasurementConfig();

    public String serverId;
    public String downloadUrl;
    public String uploadUrl;
    public String payload = "";
    /**
     * Passed to both speed test stages together with duration.
     */
    public int threads = 1;
    /**
     * How long a speed test stage lasts, in ms.
     */
    public long duration = 5000L;
    /**
     * The time between scheduled data collections, in ms.
     */
    public long interval = 900000L;
    /**
     * Upload speed from the OS traffic counters rather than from the bytes written.
     */
    public boolean osTraffic;

    public static MeasurementConfig getDefault()
    {
        return DEFAULT;
    }
}
