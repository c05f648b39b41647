/*
 * Wraps the result code of a configuration download and maps it to success or failure.
 */
package com.raltatia.datacollection.configurations;

import java.net.HttpURLConnection;

public final class ConfigResult
{
    public enum Status
    {
        SUCCESS, FAILURE
    }

    /**
     * The HTTP code of the configuration download, or -1 when the server did not answer.
     */
    public final int resultCode;

    public ConfigResult(int resultCode)
    {
        this.resultCode = resultCode;
    }

    /**
     * Only 200 counts as success; 204, 404 and the no-answer code -1 all give FAILURE.
     */
    public static Status statusOf(int resultCode)
    {
        return resultCode == HttpURLConnection.HTTP_OK ? Status.SUCCESS : Status.FAILURE;
    }

    @Override
    public String toString()
    {
        // Produces, for example, ConfigResult{resultCode=404, status=FAILURE}, which appears in
        // the error message from start.
        return new StringBuilder("ConfigResult{resultCode=").append(resultCode).append(", status=")
                .append(statusOf(resultCode)).append('}').toString();
    }
}
