/*
 * Carries a speed test's stage name and its download and upload speeds across process boundaries
 * as a Parcelable. It is built from a MeasurementState snapshot, taking the upload speed from
 * getUploadRate, and is sent both for progress and for the final result.
 */
package com.raltatia.datacollection.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatia.datacollection.measurements.speedtest.MeasurementState;

/**
 * The progress of a speed test: its stage and speeds so far, in kbit/s.
 */
public final class SpeedTestResult implements Parcelable
{
    public static final Creator<SpeedTestResult> CREATOR = new Creator<SpeedTestResult>()
    {
        @Override
        public SpeedTestResult createFromParcel(Parcel in)
        {
            // Reads in the same order that writeToParcel writes: stage, then download, then
            // upload. Changing one order without the other swaps the values.
            return new SpeedTestResult(in.readString(), in.readLong(), in.readLong());
        }

        @Override
        public SpeedTestResult[] newArray(int size)
        {
            return new SpeedTestResult[size];
        }
    };

    public final String stage;
    public final long downloadSpeed;
    public final long uploadSpeed;

    public SpeedTestResult(MeasurementState state)
    {
        // Copies the values at this moment, so later changes to state do not affect this result.
        this(String.valueOf(state.stage), state.downloadSpeed, state.getUploadRate());
    }

    /**
     * Package-private, so outside this package a result comes only from a state or a parcel.
     */
    SpeedTestResult(String stage, long downloadSpeed, long uploadSpeed)
    {
        this.stage = stage;
        this.downloadSpeed = downloadSpeed;
        this.uploadSpeed = uploadSpeed;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(stage);
        dest.writeLong(downloadSpeed);
        dest.writeLong(uploadSpeed);
    }
}
