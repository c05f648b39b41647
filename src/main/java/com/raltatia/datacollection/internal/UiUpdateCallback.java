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
        public static UiUpdateCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.raltatia.datacollection.internal.IUiUpdateCallback");
            if (iInterface != null && iInterface instanceof UiUpdateCallback) {
                return (UiUpdateCallback) iInterface;
            }
            return new UiUpdateCallbackProxy(iBinder);
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            switch (i) {
                case 1:
                    parcel.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateCallback");
                    onUiUpdate(parcel.readInt() != 0 ? UiFieldsForOs.CREATOR.createFromParcel(parcel) : null);
                    return true;
                case 2:
                    parcel.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateCallback");
                    onNeighbourCellsUpdate(parcel.readInt() != 0 ? UiFieldsOfNeighbourCellsForOs.CREATOR.createFromParcel(parcel) : null);
                    return true;
                case 1598968902:
                    parcel2.writeString("com.raltatia.datacollection.internal.IUiUpdateCallback");
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        static final class UiUpdateCallbackProxy implements UiUpdateCallback {
            private IBinder remote;

            UiUpdateCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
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
                return this.remote.hashCode();
            }

            @Override
            public final void onUiUpdate(UiFieldsForOs uiFieldsForOs) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.raltatia.datacollection.internal.IUiUpdateCallback");
                    if (uiFieldsForOs != null) {
                        obtain.writeInt(1);
                        uiFieldsForOs.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    this.remote.transact(1, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            @Override
            public final void onNeighbourCellsUpdate(UiFieldsOfNeighbourCellsForOs uiFieldsOfNeighbourCellsForOs) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.raltatia.datacollection.internal.IUiUpdateCallback");
                    if (uiFieldsOfNeighbourCellsForOs != null) {
                        obtain.writeInt(1);
                        uiFieldsOfNeighbourCellsForOs.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    this.remote.transact(2, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }
        }
    }
}
