// Stand-in for Play services' Status: a result code with its message, as sent between processes.
package com.google.android.gms.common.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class Status implements Parcelable {
    /** Status code; 0 or below is success. */
    public final int s;
    public final String t;

    public Status(int code, String message) {
        this.s = code;
        this.t = message;
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in.readInt(), in.readString());
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(s);
        out.writeString(t);
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + s + ", message=" + t + "}";
    }
}
