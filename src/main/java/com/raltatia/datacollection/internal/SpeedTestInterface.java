/*
 * Declares the speed test call for Binder IPC and provides the service-side stub that unpacks
 * incoming transactions. Transaction 1 carries a boolean as an int, followed by the caller's
 * callback binder. The stub turns that binder back into a SpeedTestCallback before calling
 * performSpeedTest, which a subclass supplies. The caller must write the arguments in the same
 * order that the stub reads them.
 */
package com.raltatia.datacollection.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SpeedTestInterface extends IInterface
{
    void performSpeedTest(boolean runTraceroute, SpeedTestCallback speedTestCallback);

    public static abstract class SpeedTestInterfaceStub extends Binder implements SpeedTestInterface
    {
        public SpeedTestInterfaceStub()
        {
            // Lets queryLocalInterface on this binder return this object itself to callers in the
            // same process.
            attachInterface(this, "com.raltatia.datacollection.internal.ISpeedTestInterface");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                case 1:
                    // Rejects a parcel whose interface token is not this descriptor.
                    data.enforceInterface("com.raltatia.datacollection.internal.ISpeedTestInterface");
                    // Any non-zero int means true.
                    boolean runTraceroute = 0 != data.readInt();
                    IBinder binder = data.readStrongBinder();
                    // Stays null when the caller sent no callback binder.
                    SpeedTestCallback speedTestCallback = null;
                    if (binder != null)
                    {
                        IInterface iInterface = binder.queryLocalInterface(
                                "com.raltatia.datacollection.internal.ISpeedTestCallback");
                        // In the same process the local object is used directly; otherwise the
                        // binder is wrapped in a proxy that forwards calls across processes.
                        speedTestCallback = iInterface instanceof SpeedTestCallback ? (SpeedTestCallback) iInterface
                                : new SpeedTestCallback.SpeedTestCallbackStub.SpeedTestCallbackProxy(binder);
                    }
                    performSpeedTest(runTraceroute, speedTestCallback);
                    // No reply is written for this transaction.
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.raltatia.datacollection.internal.ISpeedTestInterface");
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
