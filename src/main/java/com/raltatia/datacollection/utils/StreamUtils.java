/*
 * Closes any Closeable, skipping null and discarding any IOException from close, so cleanup code
 * needs no try block of its own.
 */
package com.raltatia.datacollection.utils;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtils
{
    private StreamUtils()
    {
    }

    public static void closeQuietly(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException e)
            {
            }
        }
    }
}
