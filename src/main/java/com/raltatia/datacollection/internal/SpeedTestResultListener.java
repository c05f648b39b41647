/*
 * Receives speed test results; measurementResult is null for progress updates and set for the
 * final result.
 */
package com.raltatia.datacollection.internal;

import com.raltatia.datacollection.measurements.results.SpeedMeasurementResult;

public interface SpeedTestResultListener
{
    void onResult(SpeedTestResult speedTestResult, SpeedMeasurementResult measurementResult);
}
