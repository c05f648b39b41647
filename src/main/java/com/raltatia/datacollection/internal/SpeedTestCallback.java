/*
 * Defines a Binder callback through which a speed test reports either a pair of results or an
 * error code to another process. On the receiving side, the stub decodes each incoming transaction
 * by its code and calls the abstract onResult or onError. Code 1 carries the results and code 2
 * carries the error. On the sending side, the proxy wraps a remote IBinder and encodes the same
 * two calls into Parcels. Both sides must agree on the descriptor string, the transaction codes
 * and the field order. Each nullable Parcelable is preceded by an int flag, where 1 means present
 * and 0 means absent.
 */
package com.raltatia.datacollection.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.raltatia.datacollection.measurements.results.SpeedMeasurementResult;

public interface SpeedTestCallback extends IInterface
{
    void onResult(SpeedTestResult speedTestResult, SpeedMeasurementResult measurementResult)
            throws RemoteException;

    void onError(int errorCode)
            throws RemoteException;

    public static abstract class SpeedTestCallbackStub extends Binder implements SpeedTestCallback
    {
        public SpeedTestCallbackStub()
        {
            // attachInterface registers this object under the descriptor, so a queryLocalInterface
            // with the same string in this process returns the object itself instead of needing a
            // proxy.
            attachInterface(this, "com.raltatia.datacollection.internal.ISpeedTestCallback");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                // INTERFACE_TRANSACTION is the framework's descriptor query; answering with the
                // descriptor lets a caller check which interface sits behind the binder.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.raltatia.datacollection.internal.ISpeedTestCallback");
                    return true;
                case 1:
                    // enforceInterface consumes the token the proxy writes first and throws
                    // SecurityException on a mismatch, so it must come before any field is read.
                    data.enforceInterface("com.raltatia.datacollection.internal.ISpeedTestCallback");
                    SpeedTestResult speedTestResult;
                    // A flag of 1 means a SpeedTestResult follows; 0 yields null and nothing more
                    // is read for this slot. The second flag is only reached after the first
                    // object is fully consumed, so the read order must match the proxy's write
                    // order.
                    if (0 != data.readInt())
                    {
                        speedTestResult = SpeedTestResult.CREATOR.createFromParcel(data);
                    }
                    else
                    {
                        speedTestResult = null;
                    }
                    SpeedMeasurementResult measurementResult;
                    if (0 != data.readInt())
                    {
                        measurementResult = SpeedMeasurementResult.CREATOR.createFromParcel(data);
                    }
                    else
                    {
                        measurementResult = null;
                    }
                    onResult(speedTestResult, measurementResult);
                    return true;
                case 2:
                    data.enforceInterface("com.raltatia.datacollection.internal.ISpeedTestCallback");
                    onError(data.readInt());
                    return true;
                default:
                    break;
            }
            // Codes other than 1, 2 and the descriptor query fall through to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Runs in the calling process and turns each method call into a transaction on the remote
         * binder; asBinder returns that remote binder, not this object.
         */
        static final class SpeedTestCallbackProxy implements SpeedTestCallback
        {
            private IBinder remote;

            SpeedTestCallbackProxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder()
            {
                return remote;
            }

            @Override
            public final void onResult(SpeedTestResult speedTestResult, SpeedMeasurementResult measurementResult)
                    throws RemoteException
            {
                // The Parcel comes from a pool, and recycling it in finally returns it even when
                // writing or transact throws.
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.raltatia.datacollection.internal.ISpeedTestCallback");
                    if (null != speedTestResult)
                    {
                        _data.writeInt(1);
                        speedTestResult.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    if (null != measurementResult)
                    {
                        _data.writeInt(1);
                        measurementResult.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting, so the reply is null and
                    // nothing is read back; a RemoteException from transact reaches the caller.
                    remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }

            @Override
            public final void onError(int errorCode)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.raltatia.datacollection.internal.ISpeedTestCallback");
                    // The error code is sent as a single int, which the stub reads back directly
                    // as onError's argument.
                    _data.writeInt(errorCode);
                    remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally
                {
                    _data.recycle();
                }
            }
        }
    }
}
