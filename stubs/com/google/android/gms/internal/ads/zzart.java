// Stand-in for Play services' ad request parcel (ads never load here).
package com.google.android.gms.internal.ads;

public class zzart {
}
