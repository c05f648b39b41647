/*
 * Runs one upload worker: after the shared barrier it opens the source's connection, picks a
 * 1048576-byte buffer in traffic mode or 1024 bytes otherwise, sets chunked mode when the source
 * needs it, signals start, writes any payload and hands the stream to uploadLoop. For chunked
 * sources it then reads the server response to its end and discards it. Every exit path
 * disconnects when a connection exists and closes the output stream.
 */
package com.raltatia.datacollection.measurements.speedtest.upload;

import com.raltatia.datacollection.measurements.speedtest.MeasurementSource;
import com.raltatia.datacollection.measurements.speedtest.MeasurementState;
import com.raltatia.datacollection.utils.DiagnosticLog;
import com.raltatia.datacollection.utils.StreamUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.concurrent.BrokenBarrierException;

final class UploadRunnable implements Runnable {
    /**
     * Passed to uploadLoop, which reads the upload rate from it to size the buffer.
     */
    final MeasurementState measurementState;
    final UploadMeasurement outer;
    final MeasurementSource source;

    UploadRunnable(UploadMeasurement uploadMeasurement, MeasurementSource measurementSource, MeasurementState measurementState) {
        this.outer = uploadMeasurement;
        this.source = measurementSource;
        this.measurementState = measurementState;
    }

    @Override
    public final void run() {
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        try {
            DiagnosticLog.INSTANCE.log();
            this.outer.barrier.await();
            connection = this.source.openConnection();
            // This value serves both as the chunk length and as the first buffer size; uploadLoop
            // can grow the buffer only in buffer mode.
            int bufferSize = this.outer.usesDataTraffic() ? 1048576 : 1024;
            UploadMeasurement.configureChunkedMode(this.source, connection, bufferSize);
            this.outer.onStart();
            outputStream = UploadMeasurement.openOutputStream(connection);
            UploadMeasurement.writePayload(this.source, outputStream);
            this.outer.uploadLoop(outputStream, bufferSize, this.measurementState);
            // Runs only after uploadLoop returns, which happens once the run is stopped,
            // interrupted or aborted.
            if (this.source instanceof ChunkedSource) {
                BufferedReader bufferedReader = null;
                try {
                    BufferedInputStream inputStream;
                    // For any status other than 200, the body is read from the error stream
                    // instead of the input stream.
                    int responseCode = connection.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        inputStream = new BufferedInputStream(connection.getErrorStream());
                    } else {
                        inputStream = new BufferedInputStream(connection.getInputStream());
                    }
                    connection.getResponseMessage();
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                    // Reads lines until end of stream and discards them.
                    do {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) break;
                    } while (true);
                } catch (IOException e) {
                    // A failure while reading the response does not fail the upload.
                } finally {
                    StreamUtils.closeQuietly(bufferedReader);
                }
            }
        } catch (NullPointerException | InterruptedException | BrokenBarrierException | IOException e) {
            DiagnosticLog.INSTANCE.log();
            if (connection != null) {
                connection.disconnect();
            }
            StreamUtils.closeQuietly(outputStream);
            return;
        } catch (Throwable th) {
            DiagnosticLog.INSTANCE.log();
            if (connection != null) {
                connection.disconnect();
            }
            StreamUtils.closeQuietly(outputStream);
            throw th;
        }
        DiagnosticLog.INSTANCE.log();
        if (connection != null) {
            connection.disconnect();
        }
        StreamUtils.closeQuietly(outputStream);
    }
}
