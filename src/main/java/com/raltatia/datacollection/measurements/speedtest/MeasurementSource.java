/*
 * Names a stage's server and URL and opens HTTP connections to that URL with fixed timeouts;
 * subclasses extend openConnection to set up the request.
 */
package com.raltatia.datacollection.measurements.speedtest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A speed test server's URL for one stage.
 */
public class MeasurementSource {
    /**
     * Used for both the connect and the read timeout, and as the least time watchEndpoint waits
     * for a first byte.
     */
    static final int TIMEOUT_MS = 10000;
    private final String endpoint;
    private final String url;

    public MeasurementSource(String endpoint, String url) {
        this.endpoint = endpoint;
        this.url = url;
    }

    /**
     * The server id.
     */
    public String getEndpoint() {
        return this.endpoint;
    }

    public String getUrl() {
        return this.url;
    }

    public HttpURLConnection openConnection() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }
}
