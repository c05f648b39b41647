/*
 * Binder callback that carries UI field snapshots to a client. onUiUpdate sends a UiFieldsForOs as
 * code 1, and onNeighbourCellsUpdate sends neighbour cell fields as code 2. asInterface turns a
 * received IBinder into a UiUpdateCallback. It returns a local object if one is registered under
 * the descriptor, and otherwise a proxy that parcels each call and sends it one-way. On the
 * receiving side, the stub checks the token, reads an int presence flag and the optional
 * Parcelable, and dispatches to the abstract method.
 */
package com.raltatia.datacollection.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;
import com.raltatia.datacollection.internal.uitranslators.UiFieldsOfNeighbourCellsForOs;

public interface UiUpdateCallback extends IInterface {
    void onUiUpdate(UiFieldsForOs uiFieldsForOs) throws RemoteException;

    void onNeighbourCellsUpdate(UiFieldsOfNeighbourCellsForOs uiFieldsForOs) throws RemoteException;

    abstract class UiUpdateCallbackStub extends Binder implements UiUpdateCallback {
        /**
         * A null binder gives null. The lookup only finds an object attached under this exact
         * descriptor in the current process; otherwise a new proxy is made on every call.
         */
        public static UiUpdateCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("com.raltatia.datacollection.internal.IUiUpdateCallback");
            // The instanceof test also rejects an object registered under the same string that
            // does not implement this interface.
            if (iInterface != null && iInterface instanceof UiUpdateCallback) {
                return (UiUpdateCallback) iInterface;
            }
            return new UiUpdateCallbackProxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateCallback");
                    // A flag of 0 passes null to onUiUpdate; any nonzero flag means a
                    // UiFieldsForOs follows in the Parcel.
                    onUiUpdate(data.readInt() != 0 ? UiFieldsForOs.CREATOR.createFromParcel(data) : null);
                    return true;
                case 2:
                    data.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateCallback");
                    // The same flag-then-object layout is used for the neighbour cell fields.
                    onNeighbourCellsUpdate(data.readInt() != 0 ? UiFieldsOfNeighbourCellsForOs.CREATOR.createFromParcel(data) : null);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.raltatia.datacollection.internal.IUiUpdateCallback");
                    return true;
                default:
                    // Unrecognised codes are handled by Binder's default onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sender side: it holds the remote binder and writes the descriptor token, a presence flag
         * and the object, in the order the stub reads them.
         */
        static final class UiUpdateCallbackProxy implements UiUpdateCallback {
            private IBinder remote;

            UiUpdateCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            // Each call that reads the callback from a Parcel makes a new proxy: the same binder
            // is the same callback, so removeListener finds what addListener added.
            @Override
            public boolean equals(Object other) {
                return other instanceof UiUpdateCallback && ((UiUpdateCallback) other).asBinder() == this.remote;
            }

            @Override
            public int hashCode() {
                // The hash comes from the same binder that equals compares, so two proxies that
                // are equal also hash alike.
                return this.remote.hashCode();
            }

            @Override
            public final void onUiUpdate(UiFieldsForOs uiFieldsForOs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.raltatia.datacollection.internal.IUiUpdateCallback");
                    if (uiFieldsForOs != null) {
                        _data.writeInt(1);
                        uiFieldsForOs.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A one-way code 1 transaction returns without a reply, and the Parcel is
                    // recycled in finally even if transact throws.
                    this.remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void onNeighbourCellsUpdate(UiFieldsOfNeighbourCellsForOs uiFieldsOfNeighbourCellsForOs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.raltatia.datacollection.internal.IUiUpdateCallback");
                    if (uiFieldsOfNeighbourCellsForOs != null) {
                        _data.writeInt(1);
                        uiFieldsOfNeighbourCellsForOs.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Same layout as onUiUpdate, sent as code 2.
                    this.remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
