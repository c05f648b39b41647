/*
 * Starts a download speed test: start() creates the source, stores its endpoint in the shared
 * state, launches threadCount DownloadRunnable workers that meet on a barrier before connecting,
 * then starts monitoring and watches the source URL. The workers and the watch callback all end
 * through finishOnce, so complete() runs at most once per measurement.
 */
package com.raltatia.datacollection.measurements.speedtest.download;

import com.raltatia.datacollection.configurations.MeasurementConfig;
import com.raltatia.datacollection.measurements.speedtest.BaseMeasurement;
import com.raltatia.datacollection.measurements.speedtest.MeasurementCallback;
import com.raltatia.datacollection.measurements.speedtest.MeasurementSource;
import com.raltatia.datacollection.measurements.speedtest.MeasurementState;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeoutException;

public final class DownloadMeasurement extends BaseMeasurement {
    /**
     * Assigned in start() before any worker thread is launched, and read by every DownloadRunnable
     * for its connection and URL.
     */
    MeasurementSource source;

    public DownloadMeasurement(long measurementEndTime, int threadCount, MeasurementConfig measurementConfig) {
        super(measurementEndTime, threadCount, measurementConfig);
        this.tracker = createTracker(MeasurementType.DOWNLOAD);
    }

    /**
     * Called by each worker on exit and by the watch error callback; getAndSet lets only the first
     * caller run complete(), so later calls do nothing.
     */
    final void finishOnce() {
        if (!this.finished.getAndSet(true)) {
            complete();
        }
    }

    @Override
    public final void start(MeasurementState measurementState) {
        enterStage(MeasurementType.DOWNLOAD, measurementState);
        this.barrier = new CyclicBarrier(getThreadCount());
        this.source = new DownloadSourceFactory(this.serverId, measurementState.sourceParams).create();
        measurementState.downloadEndpoint = this.source.getEndpoint();
        for (int i = 0; i < this.threadCount; i++) {
            DownloadRunnable downloadRunnable = new DownloadRunnable(this);
            Thread thread = new Thread(downloadRunnable);
            thread.setName("DOWNLOAD-THREAD-".concat(String.valueOf(i)));
            this.threads.add(thread);
            thread.start();
        }
        startMonitor();
        watchEndpoint(this.source.getUrl(), new MeasurementCallback(this) {
            protected final void onError(Throwable th) {
                // A timeout records a time to first byte of 0, any other error records -1, and
                // either way the measurement finishes.
                if (th instanceof TimeoutException) {
                    DownloadMeasurement.this.state.downloadTimeToFirstByte = 0;
                } else {
                    DownloadMeasurement.this.state.downloadTimeToFirstByte = -1;
                }
                DownloadMeasurement.this.finishOnce();
            }
        });
    }
}
