/*
 * Holds one pass of measurement values in a Bundle and moves them between processes as a
 * Parcelable. Each measurement's read adds its own keys to the shared fields.
 */
package com.raltatia.datacollection.internal.uitranslators;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The live radio, Wi-Fi and location values, by name. A value the system does not give is absent.
 */
public class UiFieldsForOs implements Parcelable
{
    public static final Creator<UiFieldsForOs> CREATOR = new Creator<UiFieldsForOs>()
    {
        @Override
        public UiFieldsForOs createFromParcel(Parcel in)
        {
            // Passing this class's loader lets the Bundle restore its values when it is
            // unparceled.
            return new UiFieldsForOs(in.readBundle(UiFieldsForOs.class.getClassLoader()));
        }

        @Override
        public UiFieldsForOs[] newArray(int size)
        {
            return new UiFieldsForOs[size];
        }
    };

    /**
     * The reference is final but the Bundle is mutable: reads add keys, and a repeated key keeps
     * the last value.
     */
    public final Bundle fields;

    public UiFieldsForOs()
    {
        this(new Bundle());
    }

    /**
     * Package-private, so the subclass and the creators can wrap an existing Bundle.
     */
    UiFieldsForOs(Bundle fields)
    {
        this.fields = fields;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeBundle(fields);
    }
}
