/*
 * Error handler bound to one BaseMeasurement; watchEndpoint calls onError at most once per
 * watcher, for a failed connection or a missing first byte.
 */
package com.raltatia.datacollection.measurements.speedtest;

/**
 * Told when the endpoint check of a measurement fails.
 */
public abstract class MeasurementCallback {
    protected final BaseMeasurement measurement;

    public MeasurementCallback(BaseMeasurement measurement) {
        this.measurement = measurement;
    }

    protected abstract void onError(Throwable throwable);
}
