// Stand-in for Play services' app set id parcel: the id and its scope, as sent between processes.
package com.google.android.gms.appset;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzc implements Parcelable {
    /** App set id. */
    public final String o;
    /** Scope. */
    public final int p;

    public zzc(String id, int scope) {
        this.o = id;
        this.p = scope;
    }

    public static final Creator<zzc> CREATOR = new Creator<zzc>() {
        @Override
        public zzc createFromParcel(Parcel in) {
            return new zzc(in.readString(), in.readInt());
        }

        @Override
        public zzc[] newArray(int size) {
            return new zzc[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(o);
        out.writeInt(p);
    }
}
