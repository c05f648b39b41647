/*
 * Runs an upload speed test in one of two modes. start() asks the provider for a source and fails
 * the run when none is given. Otherwise it launches threadCount UploadRunnable workers and, in
 * traffic mode, one extra thread that samples traffic snapshots; all of them meet on one barrier
 * sized by getThreadCount(). In buffer mode the workers' uploadLoop counts the bytes written,
 * grows its buffer as the rate rises and publishes progress, while in traffic mode
 * monitorDataTraffic counts transmitted bytes from snapshot differences. The first sample in the
 * active mode calls finishMeasurement.
 */
package com.raltatia.datacollection.measurements.speedtest.upload;

import android.os.SystemClock;

import com.raltatia.datacollection.configurations.MeasurementConfig;
import com.raltatia.datacollection.measurements.speedtest.BaseMeasurement;
import com.raltatia.datacollection.measurements.speedtest.MeasurementCallback;
import com.raltatia.datacollection.measurements.speedtest.MeasurementSource;
import com.raltatia.datacollection.measurements.speedtest.MeasurementState;
import com.raltatia.datacollection.measurements.speedtest.PayloadSource;
import com.raltatia.datacollection.utils.AppInitializer;
import com.raltatia.datacollection.utils.TrafficSnapshot;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeoutException;

public final class UploadMeasurement extends BaseMeasurement {
    /**
     * Body of the extra traffic thread: it waits on the same barrier as the workers so that
     * sampling starts with them. On interruption or a broken barrier it restores the interrupt
     * flag and exits.
     */
    private Runnable dataTrafficTask = new Runnable() {
        @Override
        public final void run() {
            try {
                UploadMeasurement.this.barrier.await();
                UploadMeasurement.this.monitorDataTraffic();
            } catch (InterruptedException | BrokenBarrierException e) {
                Thread.currentThread().interrupt();
            }
        }
    };
    private UploadSourceProvider provider;

    public UploadMeasurement(long measurementEndTime, int threadCount, MeasurementConfig measurementConfig, UploadSourceProvider uploadSourceProvider) {
        super(measurementEndTime, threadCount, measurementConfig);
        this.provider = uploadSourceProvider;
        this.tracker = createTracker(MeasurementType.UPLOAD);
    }

    /**
     * Synchronized because every worker adds to bytesSent from its own uploadLoop.
     */
    private synchronized void addBytesSent(long bytes) {
        this.bytesSent += bytes;
    }

    static DataOutputStream openOutputStream(HttpURLConnection httpURLConnection) throws IOException {
        return new DataOutputStream(httpURLConnection.getOutputStream());
    }

    /**
     * Only a PayloadSource writes its payload string ahead of the random data; String.getBytes()
     * uses the platform default charset.
     */
    static void writePayload(MeasurementSource measurementSource, DataOutputStream dataOutputStream) throws IOException {
        if (measurementSource instanceof PayloadSource) {
            dataOutputStream.write(((PayloadSource) measurementSource).getPayload().getBytes());
        }
    }

    /**
     * Only a ChunkedSource switches to chunked streaming. The chunk length is the caller's buffer
     * size: 1048576 in traffic mode and 1024 otherwise.
     */
    static void configureChunkedMode(MeasurementSource measurementSource, HttpURLConnection httpURLConnection, int chunkLength) {
        if (measurementSource instanceof ChunkedSource) {
            httpURLConnection.setChunkedStreamingMode(chunkLength);
        }
    }

    /**
     * Fills a new array of the given size from the shared random generator; uploadLoop calls it
     * again whenever the buffer size changes.
     */
    private static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        return bytes;
    }

    private void finishMeasurement() {
        finishSampling();
        complete();
    }

    @Override
    public final int getThreadCount() {
        return super.getThreadCount() + (this.usesDataTraffic() ? 1 : 0);
    }

    @Override
    public final void start(final MeasurementState measurementState) {
        this.enterStage(MeasurementType.UPLOAD, measurementState);
        this.barrier = new CyclicBarrier(this.getThreadCount());
        // A null source fails the run before any thread is started.
        final MeasurementSource measurementSource = this.provider.createSource(this.serverId, this.state.sourceParams);
        if (measurementSource != null) {
            measurementState.uploadEndpoint = measurementSource.getEndpoint();
            this.state.transferMode = this.usesDataTraffic()
                    ? MeasurementState.TransferMode.OS_TRAFFIC
                    : MeasurementState.TransferMode.SENT_TO_BUFFER_OR_REC_FROM_BUFFER;
            for (int i = 0; i < this.threadCount; ++i) {
                UploadRunnable uploadRunnable = new UploadRunnable(this, measurementSource, this.state);
                Thread thread = new Thread(uploadRunnable);
                thread.setName("UPLOAD-THREAD-".concat(String.valueOf(i)));
                this.threads.add(thread);
                thread.start();
            }
            if (this.usesDataTraffic()) {
                Thread thread = new Thread(this.dataTrafficTask);
                thread.setName("UPLOAD-DATATRAFFIC-THREAD");
                this.threads.add(0, thread);
                thread.start();
            }
            this.startMonitor();
            this.watchEndpoint(measurementSource.getUrl(), new MeasurementCallback(this) {
                protected final void onError(Throwable throwable) {
                    // A connect failure aborts the run without recording a time to first byte.
                    if (throwable instanceof ConnectException) {
                        UploadMeasurement.this.abort();
                        return;
                    }
                    if (throwable instanceof TimeoutException) {
                        UploadMeasurement.this.state.uploadTimeToFirstByte = 0;
                    } else {
                        UploadMeasurement.this.state.uploadTimeToFirstByte = -1;
                    }
                    // Returns when threads holds getThreadCount() entries. Otherwise getAndSet
                    // both tests and claims the upload sample flag, so finishMeasurement runs only
                    // if no uploadLoop pass has started sampling.
                    if (UploadMeasurement.this.threads.size() == UploadMeasurement.this.getThreadCount() || UploadMeasurement.this.uploadSampleStarted.getAndSet(true)) {
                        return;
                    }
                    UploadMeasurement.this.finishMeasurement();
                }
            });
        }
        else {
            this.fail();
        }
    }

    /**
     * Sends buffer after buffer until interruption or stop. Each byte is written and flushed on
     * its own, with the stop checks made between bytes, so a pass can send less than the whole
     * buffer, and only the bytes actually written are counted.
     */
    final void uploadLoop(DataOutputStream dataOutputStream, int bufferSize, MeasurementState measurementState) throws IOException {
        byte[] buffer = UploadMeasurement.randomBytes(bufferSize);
        while (!Thread.currentThread().isInterrupted() && !this.stopped) {
            int written;
            for (written = 0; !Thread.currentThread().isInterrupted() && !this.stopped && written < buffer.length; ++written) {
                dataOutputStream.write(buffer[written]);
                dataOutputStream.flush();
            }
            this.addBytesSent(written);
            long now = SystemClock.elapsedRealtime();
            // The first pass across all workers records time to first byte and the sample start.
            // In buffer mode it also finishes the measurement; in traffic mode monitorDataTraffic
            // does that on its first check.
            if (!this.uploadSampleStarted.getAndSet(true) && !this.stopped) {
                this.state.uploadTimeToFirstByte = now - this.startTime;
                this.lastUploadSample = now;
                if (!this.usesDataTraffic()) {
                    this.finishMeasurement();
                }
            } else if (now - this.lastReportTime > 30 && !this.stopped) {
                this.lastReportTime = SystemClock.elapsedRealtime();
                this.state.setUploadDuration(now - this.lastUploadSample);
                this.state.setUploadBytes(this.bytesSent);
                if (this.state.uploadSpeed >= 1 && !this.usesDataTraffic()) {
                    this.publishProgress();
                }
            }
            // Grow the buffer as the measured upload rate rises.
            if (!this.usesDataTraffic()) {
                long uploadRate = measurementState.getUploadRate();
                int newSize = bufferSize;
                // The chain never shrinks the buffer. Each branch requires the current size to be
                // below its target, a rate above 10000 jumps straight to 1048576, and the last
                // branch keeps at least the current size. For example, a 1024-byte buffer with a
                // rate of 20 becomes 16384, while a 131072-byte buffer with a rate of 300 stays
                // 131072.
                if (uploadRate > 10000) {
                    newSize = 1048576;
                } else if (uploadRate > 1000 && bufferSize < 524288) {
                    newSize = 524288;
                } else if (uploadRate > 500 && bufferSize < 262144) {
                    newSize = 262144;
                } else if (uploadRate > 250 && bufferSize < 131072) {
                    newSize = 131072;
                } else if (uploadRate > 125 && bufferSize < 65536) {
                    newSize = 65536;
                } else if (uploadRate > 50 && bufferSize < 32768) {
                    newSize = 32768;
                } else if (uploadRate > 10 && bufferSize < 16384) {
                    newSize = 16384;
                } else if (uploadRate > 1) {
                    newSize = bufferSize < 8192 ? 8192 : bufferSize;
                }
                if (bufferSize != newSize) {
                    buffer = UploadMeasurement.randomBytes(newSize);
                    bufferSize = newSize;
                }
            }
            // A stop decision aborts the run from inside this worker's loop.
            if (this.shouldStop(MeasurementType.UPLOAD)) {
                this.abort();
                return;
            }
        }
    }

    /**
     * Loop of the traffic thread: starting from a baseline snapshot, it takes a new snapshot
     * whenever more than 30 ms have passed, adds the transmit difference to the total and moves
     * the baseline forward. Between checks it spins without sleeping, and because lastCheck starts
     * at 0 the first check happens at once.
     */
    public final void monitorDataTraffic() {
        TrafficSnapshot trafficSnapshot = this.trafficSource.takeSnapshot();
        long lastCheck = 0;
        do {
            if (Thread.currentThread().isInterrupted() || this.stopped) return;
            long now = SystemClock.elapsedRealtime();
            if (now <= lastCheck + 30) continue;
            TrafficSnapshot trafficSnapshot2 = this.trafficSource.takeSnapshot();
            this.addBytes(AppInitializer.diff(trafficSnapshot, trafficSnapshot2).txBytes);
            // Uses sampleStarted, which is separate from the workers' uploadSampleStarted. The
            // first check marks the sample start and finishes the measurement; later checks set
            // duration and bytes and publish once trafficSpeed is at least 1.
            if (!this.sampleStarted.getAndSet(true) && !this.stopped) {
                this.lastSampleTime = now;
                this.finishMeasurement();
            } else {
                this.lastReportTime = SystemClock.elapsedRealtime();
                this.state.setTrafficDuration(now - this.lastSampleTime);
                this.state.setTrafficBytes(this.totalBytes);
                if (this.state.trafficSpeed >= 1) {
                    this.publishProgress();
                }
            }
            trafficSnapshot = trafficSnapshot2;
            lastCheck = now;
        } while (true);
    }
}
