/*
 * A checked exception that DataCollector throws when a collection, export or configuration
 * download fails; it can carry the underlying cause.
 */
package com.raltatia.datacollection.exceptions;

public class DataCollectionException extends Exception
{
    public DataCollectionException(String message)
    {
        super(message);
    }

    public DataCollectionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
