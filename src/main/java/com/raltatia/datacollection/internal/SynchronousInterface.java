/*
 * Declares the data collector's control calls for Binder IPC and provides the service-side stub
 * that maps transaction codes to them. Codes 1 to 6 follow the order in which the methods are
 * declared, with collect() as 2 and collect(int) as 3. Only getMeasurementSummary sends data back.
 * The other calls read at most one int argument and return nothing.
 */
package com.raltatia.datacollection.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SynchronousInterface extends IInterface
{
    String getMeasurementSummary();

    void collect();

    void collect(int timeoutInMs);

    void start();

    void setAutoExport(boolean exp);

    void setBatteryLevel(int battery);

    public static abstract class SynchronousInterfaceStub extends Binder implements SynchronousInterface
    {
        /**
         * The interface token that every caller must write first and that the stub checks with
         * enforceInterface.
         */
        static final String DESCRIPTOR = "com.raltatia.datacollection.internal.ISynchronousInterface";

        public SynchronousInterfaceStub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    String summary = getMeasurementSummary();
                    // The no-exception header comes before the string, so a caller reads the
                    // status first and then the summary.
                    reply.writeNoException();
                    reply.writeString(summary);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    collect();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    // The int is passed unchanged as the timeout in ms.
                    collect(data.readInt());
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    start();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints, and any non-zero value enables export.
                    setAutoExport(0 != data.readInt());
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    // The level is passed on unchanged; no range check happens here.
                    setBatteryLevel(data.readInt());
                    return true;
                case INTERFACE_TRANSACTION:
                    // Answers the standard interface query with the descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    break;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
