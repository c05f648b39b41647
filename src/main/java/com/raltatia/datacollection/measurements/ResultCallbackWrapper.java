/*
 * Adapts measurement progress and final results to a SpeedTestResultListener. Progress is sent
 * with a null measurement result, which tells the listener that it is not the final result.
 */
package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.internal.SpeedTestResult;
import com.raltatia.datacollection.internal.SpeedTestResultListener;
import com.raltatia.datacollection.measurements.results.SpeedMeasurementResult;
import com.raltatia.datacollection.measurements.speedtest.MeasurementState;

public final class ResultCallbackWrapper
{
    private final SpeedTestResultListener listener;

    public ResultCallbackWrapper(SpeedTestResultListener listener)
    {
        this.listener = listener;
    }

    public void onProgress(MeasurementState state)
    {
        // Snapshots the state now, so the listener gets the values at this moment.
        listener.onResult(new SpeedTestResult(state), null);
    }

    public void onResult(SpeedTestResult speedTestResult, SpeedMeasurementResult measurementResult)
    {
        listener.onResult(speedTestResult, measurementResult);
    }
}
