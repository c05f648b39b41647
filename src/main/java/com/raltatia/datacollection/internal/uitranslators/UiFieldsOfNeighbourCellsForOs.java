/*
 * Uses the same Bundle-backed field set as UiFieldsForOs, with its own creator so that a parcel it
 * writes comes back as this subclass. It inherits writeToParcel, so both classes share one parcel
 * format.
 */
package com.raltatia.datacollection.internal.uitranslators;

import android.os.Bundle;
import android.os.Parcel;

/**
 * The values of the neighbour cells, by name.
 */
public final class UiFieldsOfNeighbourCellsForOs extends UiFieldsForOs
{
    public static final Creator<UiFieldsOfNeighbourCellsForOs> CREATOR = new Creator<UiFieldsOfNeighbourCellsForOs>()
    {
        @Override
        public UiFieldsOfNeighbourCellsForOs createFromParcel(Parcel in)
        {
            return new UiFieldsOfNeighbourCellsForOs(in.readBundle(UiFieldsOfNeighbourCellsForOs.class.getClassLoader()));
        }

        @Override
        public UiFieldsOfNeighbourCellsForOs[] newArray(int size)
        {
            return new UiFieldsOfNeighbourCellsForOs[size];
        }
    };

    /**
     * Package-private, so outside this package an instance comes only from a parcel.
     */
    UiFieldsOfNeighbourCellsForOs(Bundle fields)
    {
        super(fields);
    }
}
