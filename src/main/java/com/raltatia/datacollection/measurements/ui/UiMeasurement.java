package com.raltatia.datacollection.measurements.ui;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;

/**
 * Reads some live values from a system service.
 */
public abstract class UiMeasurement
{
    /**
     * Puts the values the system gives into the fields, and leaves out those it does not.
     */
    public abstract void read(UiFieldsForOs uiFieldsForOs);
}
