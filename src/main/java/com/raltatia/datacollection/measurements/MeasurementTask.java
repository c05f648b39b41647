/*
 * Describes one requested measurement: what triggered it, its kind, its settings and whether to
 * run the hop count.
 */
package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.configurations.MeasurementConfig;

public final class MeasurementTask
{
    public final String trigger;
    public final MeasurementType.Type type;
    public final MeasurementConfig config;
    public final boolean runTraceroute;
    /**
     * Not set by the constructor, so it stays 0 unless it is set before SpeedTestRunner.run copies
     * it into the result.
     */
    public long timestamp;

    /**
     * A null config means the default one.
     */
    public MeasurementTask(String trigger, MeasurementType.Type type, MeasurementConfig config, boolean runTraceroute)
    {
        this.trigger = trigger;
        this.type = type;
        this.config = config != null ? config : MeasurementConfig.getDefault();
        this.runTraceroute = runTraceroute;
    }
}
