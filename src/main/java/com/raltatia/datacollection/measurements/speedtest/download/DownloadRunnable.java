/*
 * Runs one download worker: it waits on the shared barrier, opens and connects the source's
 * connection, then reads the source URL in 8192-byte chunks until end of stream, the stop flag,
 * interruption or a stop decision. The first worker to reach the counting step records time to
 * first byte and finishes sampling; later chunks add bytes and publish progress at most every 30
 * ms. Every exit path closes the stream, disconnects when a connection exists and calls
 * finishOnce.
 */
package com.raltatia.datacollection.measurements.speedtest.download;

import android.os.SystemClock;

import com.raltatia.datacollection.measurements.speedtest.BaseMeasurement;
import com.raltatia.datacollection.utils.DiagnosticLog;
import com.raltatia.datacollection.utils.StreamUtils;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadRunnable implements Runnable {
    final DownloadMeasurement outer;

    DownloadRunnable(DownloadMeasurement downloadMeasurement) {
        this.outer = downloadMeasurement;
    }

    @Override
    public final void run() {
        HttpURLConnection connection = null;
        BufferedInputStream inputStream = null;
        try {
            DiagnosticLog.INSTANCE.log();
            this.outer.barrier.await();
            connection = this.outer.source.openConnection();
            this.outer.onStart();
            connection.connect();
            byte[] buffer = new byte[8192];
            URL url = new URL(this.outer.source.getUrl());
            inputStream = new BufferedInputStream(url.openStream());
            // The first chunk is read and not counted.
            int read = inputStream.read(buffer);
            while (!Thread.currentThread().isInterrupted()) {
                read = inputStream.read(buffer);
                if (read == -1 || this.outer.stopped) {
                    break;
                }
                // When shouldStop reports true, this worker calls abort() on the shared
                // measurement before leaving its loop.
                if (this.outer.shouldStop(BaseMeasurement.MeasurementType.DOWNLOAD)) {
                    this.outer.abort();
                    break;
                }
                if (!this.outer.threads.isEmpty() && !this.outer.stopped) {
                    long now = SystemClock.elapsedRealtime();
                    // getAndSet returns the old flag, so across all workers at most one read takes
                    // the else branch; that read's bytes are not added, and only later reads are
                    // counted.
                    if (this.outer.sampleStarted.getAndSet(true)) {
                        this.outer.addBytes(read);
                        // Bytes are counted on every read, but the state is refreshed only when
                        // not stopped and more than 30 ms have passed. With lastUpdateTime() at
                        // 1000, a read at 1025 is skipped and a read at 1031 publishes.
                        if (!(this.outer.stopped || now <= this.outer.lastUpdateTime() + 30)) {
                            this.outer.markSample(now);
                            this.outer.state.setDownloadDuration(now - this.outer.lastSampleTime);
                            this.outer.state.setDownloadBytes(this.outer.totalBytes);
                            this.outer.publishProgress();
                        }
                    } else {
                        this.outer.state.downloadTimeToFirstByte = now - this.outer.startTime;
                        this.outer.lastSampleTime = now;
                        this.outer.finishSampling();
                        this.outer.finishOnce();
                    }
                }
            }
        } catch (Exception e) {
            DiagnosticLog.INSTANCE.log();
            StreamUtils.closeQuietly(inputStream);
            if (connection != null) {
                connection.disconnect();
                this.outer.finishOnce();
                return;
            }
            this.outer.finishOnce();
            return;
        } catch (Throwable th) {
            DiagnosticLog.INSTANCE.log();
            StreamUtils.closeQuietly(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
            this.outer.finishOnce();
            throw th;
        }
        DiagnosticLog.INSTANCE.log();
        StreamUtils.closeQuietly(inputStream);
        if (connection != null) {
            connection.disconnect();
            this.outer.finishOnce();
            return;
        }
        this.outer.finishOnce();
    }
}
