/*
 * Downloads a JSON configuration over HTTP into a MeasurementConfig supplied by the caller and
 * records the outcome code in the shared preferences. DataCollector.start uses the single instance
 * from Provider and passes the shared default config, so a successful download changes the
 * settings that every later measurement reads. Any I/O or JSON error becomes result code -1 rather
 * than an exception.
 */
package com.raltatia.datacollection.configurations;

import android.content.Context;

import com.raltatia.datacollection.utils.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public final class ConfigurationManager
{
    /**
     * Applies to connecting and to reading, so one download waits at most about 10 s for each.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Holds the one instance, created when Provider is first loaded.
     */
    public static final class Provider
    {
        private static final ConfigurationManager INSTANCE = new ConfigurationManager();

        public static ConfigurationManager getInstance()
        {
            return INSTANCE;
        }
    }

    /**
     * Fills the config from the configuration server and saves the result code in the preferences.
     */
    public ConfigResult downloadConfiguration(Context context, MeasurementConfig config)
    {
        int resultCode = -1;
        HttpURLConnection connection = null;
        try
        {
            // The URL can be set with the datacollection.config.url system property; otherwise a
            // built-in fallback is used.
            connection = (HttpURLConnection) new URL(System.getProperty("datacollection.config.url",
                    "http://localhost:8080/config")).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Sends the request. A non-200 answer leaves the config unchanged but still becomes
            // the result code.
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK)
            {
                // The \A delimiter matches only at the start of input, so next returns the whole
                // body as one string.
                JSONObject json = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8")
                        .useDelimiter("\\A").next());
                // getString, getInt and getLong throw when a key is missing or of the wrong kind,
                // which ends the download with code -1. uploadUrl, payload and osTraffic are
                // optional and default to null, empty and false.
                config.serverId = json.getString("serverId");
                config.downloadUrl = json.getString("downloadUrl");
                config.uploadUrl = json.optString("uploadUrl", null);
                config.payload = json.optString("payload", "");
                config.threads = json.getInt("threads");
                config.duration = json.getLong("duration");
                config.interval = json.getLong("interval");
                config.osTraffic = json.optBoolean("osTraffic");
            }
            // Reached only when no exception was thrown, so -1 always means no answer or an
            // unusable body.
            resultCode = code;
        }
        catch (IOException | JSONException e)
        {
            // No answer, or no usable configuration: the result code stays -1.
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
        // commit writes synchronously, so the stored code is in place when the result returns.
        Preferences.Holder.INSTANCE.getPreferences().edit().putInt(Preferences.CONFIG_STATUS, resultCode).commit();
        return new ConfigResult(resultCode);
    }
}
