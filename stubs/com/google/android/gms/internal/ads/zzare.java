// Stand-in for Play services' ad configuration parcel (ads never load here).
package com.google.android.gms.internal.ads;

public class zzare {
}
