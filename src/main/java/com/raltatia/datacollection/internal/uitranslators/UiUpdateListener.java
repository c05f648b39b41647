/*
 * A callback that receives a filled field set of measurement values.
 */
package com.raltatia.datacollection.internal.uitranslators;

public interface UiUpdateListener
{
    void onUiUpdate(UiFieldsForOs uiFieldsForOs);
}
