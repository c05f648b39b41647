/*
 * Picks the upload stage's source: a ChunkedSource over the config's upload URL and payload, or
 * null when TextUtils finds that URL null or empty, which callers must expect.
 */
package com.raltatia.datacollection.measurements.speedtest.upload;

import android.text.TextUtils;

import com.raltatia.datacollection.configurations.MeasurementConfig;
import com.raltatia.datacollection.measurements.speedtest.MeasurementSource;

public class UploadSourceProvider {
    /**
     * Null when the config has no upload URL.
     */
    public MeasurementSource createSource(String serverId, MeasurementConfig config) {
        if (TextUtils.isEmpty(config.uploadUrl)) {
            return null;
        }
        return new ChunkedSource(serverId, config.uploadUrl, config.payload);
    }
}
