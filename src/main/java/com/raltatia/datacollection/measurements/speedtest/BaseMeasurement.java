/*
 * Base for one speed-test stage: it owns the stage's worker threads, a clock started by enterStage
 * or onStart, and byte counters that workers feed through addBytes. A tracker Runnable from
 * createTracker polls the clock on a monitor thread, and once the stage has run long enough or was
 * stopped it calls abort, which interrupts every worker; awaitThreads then joins them. Separately,
 * watchEndpoint checks the server on its own thread and reports an error unless complete or fail
 * releases the first-byte latch in time. enterStage must run before startMonitor or watchEndpoint,
 * because both name their thread after state.stage.
 */
package com.raltatia.datacollection.measurements.speedtest;

import android.os.SystemClock;

import com.raltatia.datacollection.configurations.MeasurementConfig;
import com.raltatia.datacollection.measurements.ResultCallbackWrapper;
import com.raltatia.datacollection.utils.TrafficSnapshot;

import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One stage of a speed test: its worker threads, byte counters and clock. Times are
 * SystemClock.elapsedRealtime() ms.
 */
public abstract class BaseMeasurement {
    public enum MeasurementType { DOWNLOAD, UPLOAD }

    public static class TrafficSource {
        public TrafficSnapshot takeSnapshot() {
            return new TrafficSnapshot();
        }
    }

    public static final Random random = new Random();

    public final long measurementEndTime;
    public final int threadCount;
    public final MeasurementConfig config;
    public final String serverId;
    /**
     * Copy-on-write, so abort and awaitThreads can iterate while workers are still being added
     * without a ConcurrentModificationException.
     */
    public final List<Thread> threads = new CopyOnWriteArrayList<>();
    public final AtomicBoolean finished = new AtomicBoolean();
    public final AtomicBoolean sampleStarted = new AtomicBoolean();
    public final AtomicBoolean uploadSampleStarted = new AtomicBoolean();
    /**
     * Released once, by complete or fail, and waited on by watchEndpoint; later countDown calls do
     * nothing.
     */
    private final CountDownLatch firstByte = new CountDownLatch(1);
    public final TrafficSource trafficSource = new TrafficSource();
    public ResultCallbackWrapper resultCallback;
    public Runnable tracker;
    public CyclicBarrier barrier;
    public volatile MeasurementState state;
    public volatile boolean stopped;
    public volatile long startTime;
    public volatile long lastSampleTime;
    public volatile long lastUploadSample;
    public volatile long lastReportTime;
    private volatile long lastUpdate;
    public volatile long totalBytes;
    public volatile long bytesSent;

    public BaseMeasurement(long measurementEndTime, int threadCount, MeasurementConfig config) {
        this.measurementEndTime = measurementEndTime;
        this.threadCount = threadCount;
        this.config = config;
        this.serverId = config.serverId;
    }

    public abstract void start(MeasurementState measurementState);

    /**
     * Resets the clock, so shouldStop measures this stage's time and not the previous stage's.
     */
    public void enterStage(MeasurementType type, MeasurementState measurementState) {
        this.state = measurementState;
        measurementState.stage = type;
        this.startTime = SystemClock.elapsedRealtime();
    }

    /**
     * A worker is about to connect: time to first byte counts from here.
     */
    public void onStart() {
        this.startTime = SystemClock.elapsedRealtime();
    }

    public int getThreadCount() {
        return this.threadCount;
    }

    public boolean usesDataTraffic() {
        return this.config.osTraffic;
    }

    /**
     * The stage has run its measurementEndTime ms.
     */
    public boolean shouldStop(MeasurementType type) {
        // The type argument is not used, so every stage ends after the same time: with
        // measurementEndTime 5000 and startTime 1000 it stops once the clock reads 6000.
        return SystemClock.elapsedRealtime() - this.startTime >= this.measurementEndTime;
    }

    public Runnable createTracker(final MeasurementType type) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // Polled every 10 ms, so abort can come up to about 10 ms after the deadline.
                    while (!stopped && !shouldStop(type)) {
                        Thread.sleep(10);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching cleared; abort still runs below,
                    // so an interrupted tracker also ends the stage.
                    Thread.currentThread().interrupt();
                }
                abort();
            }
        };
    }

    public void startMonitor() {
        Thread monitor = new Thread(this.tracker);
        monitor.setName(this.state.stage + "-MONITOR");
        monitor.start();
    }

    public void abort() {
        // Set before the interrupts, so any code that checks stopped after being interrupted
        // already sees true.
        this.stopped = true;
        for (Thread thread : this.threads) {
            thread.interrupt();
        }
    }

    /**
     * The stage ends at once with nothing measured.
     */
    public void fail() {
        this.stopped = true;
        complete();
    }

    /**
     * The first byte has arrived, or the stage gave up before it.
     */
    public void complete() {
        this.firstByte.countDown();
    }

    /**
     * The sample window starts now: bytes before it are not counted.
     */
    public synchronized void finishSampling() {
        // Shares the lock with addBytes, so an addition in progress cannot write a total from
        // before the reset back over the zero.
        this.totalBytes = 0;
        this.bytesSent = 0;
    }

    public synchronized void addBytes(long bytes) {
        // += on a volatile is a read followed by a write; the lock keeps additions from parallel
        // workers from overwriting each other.
        this.totalBytes += bytes;
    }

    public long lastUpdateTime() {
        return this.lastUpdate;
    }

    public void markSample(long time) {
        this.lastUpdate = time;
    }

    public void publishProgress() {
        // With no callback set, progress is simply not reported.
        if (this.resultCallback != null) {
            this.resultCallback.onProgress(this.state);
        }
    }

    /**
     * Connects to the URL's host and port on its own thread. A failure goes to the callback as it
     * is; no first byte within the stage's time gives a TimeoutException.
     */
    public void watchEndpoint(final String url, final MeasurementCallback callback) {
        Thread watcher = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL address = new URL(url);
                    // A URL without a port gives -1, so the scheme's default is used, 80 for http;
                    // the socket only shows that the host accepts a connection and is closed at
                    // once.
                    new Socket(address.getHost(), address.getPort() == -1 ? address.getDefaultPort()
                            : address.getPort()).close();
                    // Waits at least TIMEOUT_MS: with measurementEndTime 5000 the wait is
                    // max(5000, 10000) = 10000 ms.
                    if (!firstByte.await(Math.max(measurementEndTime, MeasurementSource.TIMEOUT_MS),
                            TimeUnit.MILLISECONDS)) {
                        callback.onError(new TimeoutException());
                    }
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        });
        watcher.setName(this.state.stage + "-WATCHER");
        watcher.start();
    }

    /**
     * Waits for the stage's threads to end.
     */
    public void awaitThreads() {
        try {
            for (Thread thread : this.threads) {
                thread.join();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
