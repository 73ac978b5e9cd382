// Stand-in for Play services' ad configuration parcel (ads never load here).
package com.google.android.gms.internal.ads;

public class zzare {
    /** The "up" signal value; not set, as ads never load here. */
    public String a;
}
