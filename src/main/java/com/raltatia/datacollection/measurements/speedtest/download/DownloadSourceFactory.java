/*
 * Builds the download stage's source from the configured download URL, labelled with the server id
 * fixed at construction; each call to create returns a new source over the same two values.
 */
package com.raltatia.datacollection.measurements.speedtest.download;

import com.raltatia.datacollection.configurations.MeasurementConfig;
import com.raltatia.datacollection.measurements.speedtest.MeasurementSource;

final class DownloadSourceFactory {
    private final String serverId;
    private final MeasurementConfig config;

    DownloadSourceFactory(String serverId, MeasurementConfig config) {
        this.serverId = serverId;
        this.config = config;
    }

    MeasurementSource create() {
        return new MeasurementSource(this.serverId, this.config.downloadUrl);
    }
}
