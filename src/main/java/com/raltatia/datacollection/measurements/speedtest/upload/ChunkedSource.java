/*
 * An upload source whose connections are POST requests with a body, and which hands the configured
 * payload to upload code through PayloadSource.
 */
package com.raltatia.datacollection.measurements.speedtest.upload;

import com.raltatia.datacollection.measurements.speedtest.MeasurementSource;
import com.raltatia.datacollection.measurements.speedtest.PayloadSource;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * An upload URL that takes a chunked POST, starting with the payload.
 */
final class ChunkedSource extends MeasurementSource implements PayloadSource {
    private final String payload;

    ChunkedSource(String endpoint, String url, String payload) {
        super(endpoint, url);
        this.payload = payload;
    }

    @Override
    public String getPayload() {
        return this.payload;
    }

    @Override
    public HttpURLConnection openConnection() throws IOException {
        HttpURLConnection connection = super.openConnection();
        // Set after super.openConnection has applied the timeouts and before anything connects;
        // setDoOutput lets the caller write the request body.
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        return connection;
    }
}
