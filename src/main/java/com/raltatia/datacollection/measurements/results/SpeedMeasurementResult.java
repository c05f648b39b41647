/*
 * Carries the final figures of one speed test as a Parcelable so they can cross a binder call. The
 * public constructor copies them out of a MeasurementState together with a timestamp and a hop
 * count. writeToParcel and the private Parcel constructor then write and read the same eight
 * fields in the same order, and CREATOR is the entry the platform uses to rebuild an instance or
 * an array of them.
 */
package com.raltatia.datacollection.measurements.results;

import android.os.Parcel;
import android.os.Parcelable;

import com.raltatia.datacollection.measurements.speedtest.MeasurementState;

/**
 * The final result of a speed test. Speeds in kbit/s, times in ms; tracerouteHops is 0 when no
 * hop count was asked for and -1 when the server did not answer.
 */
public final class SpeedMeasurementResult implements Parcelable
{
    /**
     * Parcelable readers look this static field up by name, so it must stay public and be called
     * CREATOR.
     */
    public static final Creator<SpeedMeasurementResult> CREATOR = new Creator<SpeedMeasurementResult>()
    {
        @Override
        public SpeedMeasurementResult createFromParcel(Parcel in)
        {
            return new SpeedMeasurementResult(in);
        }

        @Override
        public SpeedMeasurementResult[] newArray(int size)
        {
            return new SpeedMeasurementResult[size];
        }
    };

    public final long timestamp;
    public final long downloadSpeed;
    public final long uploadSpeed;
    public final long downloadTimeToFirstByte;
    public final long uploadTimeToFirstByte;
    public final String downloadEndpoint;
    public final String uploadEndpoint;
    public final int tracerouteHops;

    public SpeedMeasurementResult(long timestamp, MeasurementState state, int tracerouteHops)
    {
        this.timestamp = timestamp;
        this.downloadSpeed = state.downloadSpeed;
        // Read through getUploadRate rather than uploadSpeed, so an OS_TRAFFIC test stores the
        // speed based on the OS counters.
        this.uploadSpeed = state.getUploadRate();
        this.downloadTimeToFirstByte = state.downloadTimeToFirstByte;
        this.uploadTimeToFirstByte = state.uploadTimeToFirstByte;
        this.downloadEndpoint = state.downloadEndpoint;
        this.uploadEndpoint = state.uploadEndpoint;
        this.tracerouteHops = tracerouteHops;
    }

    /**
     * Must read in exactly the order writeToParcel writes; a Parcel holds no field names, so
     * moving one line on either side shifts every later value.
     */
    private SpeedMeasurementResult(Parcel in)
    {
        timestamp = in.readLong();
        downloadSpeed = in.readLong();
        uploadSpeed = in.readLong();
        downloadTimeToFirstByte = in.readLong();
        uploadTimeToFirstByte = in.readLong();
        downloadEndpoint = in.readString();
        uploadEndpoint = in.readString();
        tracerouteHops = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(timestamp);
        dest.writeLong(downloadSpeed);
        dest.writeLong(uploadSpeed);
        dest.writeLong(downloadTimeToFirstByte);
        dest.writeLong(uploadTimeToFirstByte);
        dest.writeString(downloadEndpoint);
        dest.writeString(uploadEndpoint);
        dest.writeInt(tracerouteHops);
    }
}
