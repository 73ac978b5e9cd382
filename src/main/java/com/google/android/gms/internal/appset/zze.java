/*
 * Binder stub that, for transaction code 1, reads a Status and then a zzc from the parcel, each
 * present only when its leading int flag is nonzero. It turns the zzc's two fields into a b_2 and
 * passes that to source.a.s, or passes an ApiException to source.a.r when the status code is
 * positive. Every other code returns false.
 */
package com.google.android.gms.internal.appset;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import c.e.b.b.b.b_2;
import c.e.b.b.i.c.a;
import c.e.b.b.i.c.i_2;
import c.e.b.b.m.h_2;

import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public abstract class zze extends zzb implements IInterface {
    @Override
    public final boolean p(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return false;
        }
        Parcelable.Creator<Status> statusCreator = Status.CREATOR;
        int marker = a.a;
        int readInt = data.readInt();
        zzc parcelInfo = null;
        Status status = readInt == 0 ? null : statusCreator.createFromParcel(data);
        Parcelable.Creator<zzc> infoCreator = zzc.CREATOR;
        if (data.readInt() != 0) {
            parcelInfo = infoCreator.createFromParcel(data);
        }
        b_2 info = parcelInfo == null ? null : new b_2(parcelInfo.o, parcelInfo.p);
        // The cast only works when the concrete object is an i_2.
        h_2 source = ((i_2) this).o;
        // a non-positive status code means success
        if (status.s <= 0) {
            source.a.s(info);
        } else {
            source.a.r(new ApiException(status));
        }
        return true;
    }
}
