/*
 * Abstract class combining zzb with d_2; its only own member is a zero constant.
 */
package com.google.android.gms.internal.ads_identifier;

import c.e.b.b.i.b.d_2;

public abstract class zze extends zzb implements d_2 {
    public static final int o = 0;
}
