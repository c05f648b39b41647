/*
 * Lets an upload stage fetch the text that a source sends first.
 */
package com.raltatia.datacollection.measurements.speedtest;

/**
 * A source whose upload starts with a payload.
 */
public interface PayloadSource {
    String getPayload();
}
