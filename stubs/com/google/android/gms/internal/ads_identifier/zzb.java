// Stand-in for Play services' binder base: a Binder that hands each transaction to p().
package com.google.android.gms.internal.ads_identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zzb extends Binder implements IInterface {
    public zzb() {
        attachInterface(this, getClass().getName());
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    /** Handles one transaction; false for a code it does not know. */
    public boolean p(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        return p(code, data, reply, flags);
    }
}
