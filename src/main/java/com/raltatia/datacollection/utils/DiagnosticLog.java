/*
 * Single-instance enum that writes one debug line under the DataCollection tag, built from the
 * current thread's name and one frame of its stack trace.
 */
package com.raltatia.datacollection.utils;

import android.util.Log;

public enum DiagnosticLog
{
    INSTANCE;

    /**
     * Logs the calling thread and method.
     */
    public void log()
    {
        StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
        Log.d("DataCollection", new StringBuilder("[").append(Thread.currentThread().getName()).append("] ")
                .append(caller.getClassName()).append('.').append(caller.getMethodName()).toString());
    }
}
