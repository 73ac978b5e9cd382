/*
 * Binder base that attaches itself under a descriptor and routes incoming transactions: codes
 * above the user range go to Binder first, the rest are token-checked and passed to P1.
 */
package com.google.android.gms.internal.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zab extends Binder implements IInterface {
    @Override
    public final IBinder asBinder() {
        return this;
    }

    // handles the interface's own transactions; subclasses override it
    public boolean P1(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        throw null;
    }

    public zab(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // 16777215 is Binder's last user call code, so larger codes are Binder's own and get its
        // default handling first, falling through to P1 if unhandled.
        if (code > 16777215) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // enforceInterface throws SecurityException when the caller's token differs from this
            // descriptor.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return P1(code, data, reply, flags);
    }
}
