/*
 * Mutable progress of one speed test, shared between the measurement threads and whatever reports
 * it. Download, upload and OS traffic each keep a byte count and a duration, and either setter
 * recomputes that pair's speed from both. The two may therefore be set in any order, and the speed
 * is right only once both have been set.
 */
package com.raltatia.datacollection.measurements.speedtest;

import com.raltatia.datacollection.configurations.MeasurementConfig;

/**
 * What a speed test has measured so far. Speeds are in kbit/s, recomputed by each setter of a
 * duration or a byte count.
 */
public final class MeasurementState {
    public enum TransferMode { OS_TRAFFIC, SENT_TO_BUFFER_OR_REC_FROM_BUFFER }

    public volatile BaseMeasurement.MeasurementType stage;
    /**
     * Decides which speed getUploadRate returns; the buffer count is used unless this is changed
     * to OS_TRAFFIC.
     */
    public volatile TransferMode transferMode = TransferMode.SENT_TO_BUFFER_OR_REC_FROM_BUFFER;
    public MeasurementConfig sourceParams;
    public volatile String downloadEndpoint;
    public volatile String uploadEndpoint;
    public volatile long downloadTimeToFirstByte;
    public volatile long uploadTimeToFirstByte;
    public volatile long downloadDuration, downloadBytes, downloadSpeed;
    public volatile long uploadDuration, uploadBytes, uploadSpeed;
    public volatile long trafficDuration, trafficBytes, trafficSpeed;

    /**
     * kbit/s from bytes moved in a number of ms, 0 before any time has passed.
     */
    public static long speedOf(long bytes, long durationMs) {
        // Bits per ms equal kbit/s, so 250000 bytes in 1000 ms give 2000000 / 1000 = 2000. Integer
        // division drops the remainder, and a zero duration gives 0 instead of dividing by zero.
        return durationMs > 0 ? bytes * 8 / durationMs : 0;
    }

    public void setDownloadDuration(long duration) {
        this.downloadDuration = duration;
        this.downloadSpeed = speedOf(this.downloadBytes, duration);
    }

    public void setDownloadBytes(long bytes) {
        this.downloadBytes = bytes;
        this.downloadSpeed = speedOf(bytes, this.downloadDuration);
    }

    public void setUploadDuration(long duration) {
        this.uploadDuration = duration;
        this.uploadSpeed = speedOf(this.uploadBytes, duration);
    }

    public void setUploadBytes(long bytes) {
        this.uploadBytes = bytes;
        this.uploadSpeed = speedOf(bytes, this.uploadDuration);
    }

    public void setTrafficDuration(long duration) {
        this.trafficDuration = duration;
        this.trafficSpeed = speedOf(this.trafficBytes, duration);
    }

    public void setTrafficBytes(long bytes) {
        this.trafficBytes = bytes;
        this.trafficSpeed = speedOf(bytes, this.trafficDuration);
    }

    /**
     * The upload speed: in OS_TRAFFIC mode the speed the OS counters show.
     */
    public long getUploadRate() {
        // For example, 1000 traffic bytes in 20 ms give 400, whatever uploadSpeed holds.
        return this.transferMode == TransferMode.OS_TRAFFIC ? this.trafficSpeed : this.uploadSpeed;
    }
}
