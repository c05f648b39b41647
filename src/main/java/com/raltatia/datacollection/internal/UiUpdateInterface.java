/*
 * Binder control interface for the UI update service, carrying start, stop, addListener and
 * removeListener as codes 1 to 4. The stub's constructor attaches it under its descriptor, and
 * onTransact checks the caller's token before dispatching. For codes 3 and 4, it reads a callback
 * binder and converts it with UiUpdateCallback's asInterface. All methods are void and no reply is
 * written, so callers get no result back.
 */
package com.raltatia.datacollection.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UiUpdateInterface extends IInterface
{
    void start();

    void stop();

    void addListener(UiUpdateCallback callback);

    void removeListener(UiUpdateCallback callback);

    public static abstract class UiUpdateInterfaceStub extends Binder implements UiUpdateInterface
    {
        public UiUpdateInterfaceStub()
        {
            // Registering under the descriptor lets a same-process lookup with that string find
            // this stub directly.
            attachInterface(this, "com.raltatia.datacollection.internal.IUiUpdateInterface");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                case 1:
                    data.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateInterface");
                    start();
                    return true;
                case 2:
                    data.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateInterface");
                    stop();
                    return true;
                case 3:
                    data.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateInterface");
                    // readStrongBinder returns the binder the caller wrote. Because asInterface
                    // returns null for a null binder, addListener can receive null.
                    addListener(UiUpdateCallback.UiUpdateCallbackStub.asInterface(data.readStrongBinder()));
                    return true;
                case 4:
                    data.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateInterface");
                    // A separate proxy is created here, so removal works only because proxies
                    // compare equal when they wrap the same binder.
                    removeListener(UiUpdateCallback.UiUpdateCallbackStub.asInterface(data.readStrongBinder()));
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.raltatia.datacollection.internal.IUiUpdateInterface");
                    return true;
                default:
                    break;
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
