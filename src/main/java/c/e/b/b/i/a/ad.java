/*
 * Builds maps of named request signals from the objects given to the constructor. b() fills the
 * base map from the identifiers, the ad config and the optional timing values. a() starts from b()
 * and adds device values, the network type and the view state. Both methods read an sa from an nd2
 * task and use a supplier's sa when the task reports not done. a() clears the viewability frame
 * count, so each count is reported once.
 */
package c.e.b.b.i.a;

import android.net.NetworkCapabilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.zzare;
import com.google.android.gms.internal.ads.zzart;

import java.util.HashMap;
import java.util.Map;

public final class ad {
  public final bd2 a;
  public final nd2 b;
  public final zzart c;
  public final zzare d;
  public final lc e;
  public final od f;
  public final hd g;
  public final zc h;

  public ad(
      @NonNull bd2 identifiers,
      @NonNull nd2 baseInfo,
      @NonNull zzart adRequest,
      @NonNull zzare adConfig,
      @Nullable lc networkState,
      @Nullable od viewability,
      @Nullable hd timing,
      @Nullable zc extras) {
    this.a = identifiers;
    this.b = baseInfo;
    this.c = adRequest;
    this.d = adConfig;
    this.e = networkState;
    this.f = viewability;
    this.g = timing;
    this.h = extras;
  }

  /** Builds the signal map: the base parameters plus device, network and view state. */
  public final Map<String, Object> a() {
    final Map<String, Object> paramMap = b();

    final nd2 baseInfo = this.b;
    final c.e.b.b.m.g_2 infoTask = baseInfo.g;
    sa info = baseInfo.e.zza();
    // The task's result replaces the sa from e.zza() only when p() returns true; e.zza() is still
    // called in either case.
    if (infoTask.p()) {
      info = (sa) infoTask.l();
    }
    final Boolean gaiEnabled = this.a.c();
    paramMap.put("gai", gaiEnabled);
    paramMap.put("did", info.v0());
    // dst is j0() minus one, so a j0() of 1 is stored as 0.
    paramMap.put("dst", info.j0() - 1);
    paramMap.put("doo", info.g0());

    final lc networkState = this.e;
    if (networkState != null) {
      long networkType;
      // The checks run in the order VPN, Wi-Fi, cellular, so a VPN over Wi-Fi gives 2; missing
      // capabilities or any other transport gives -1.
      synchronized (lc.class) {
        final NetworkCapabilities capabilities = networkState.a;
        if (capabilities == null) {
          networkType = -1L;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
          networkType = 2L;
        } else if (networkState.a.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
          networkType = 1L;
        } else if (networkState.a.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
          networkType = 0L;
        } else {
          networkType = -1L;
        }
      }
      paramMap.put("nt", networkType);
    }

    final od viewability = this.f;
    if (viewability != null) {
      // When e is set, vs is c minus b, so c = 1500 and b = 1000 give 500; otherwise it is -1.
      paramMap.put("vs", viewability.e ? viewability.c - viewability.b : -1L);
      final long framesPainted = viewability.d;
      // After this reset a second call to a() reports vf as -1 until d is set again.
      viewability.d = -1L; // One shot.
      paramMap.put("vf", framesPainted);
    }

    return paramMap;
  }

  /** Builds the base parameters. */
  public final Map<String, Object> b() {
    final Map<String, Object> params = new HashMap<>();

    final nd2 baseInfo = this.b;
    final c.e.b.b.m.g_2 infoTask = baseInfo.h;
    final sa fallbackInfo = baseInfo.f.zza();
    // This is the same choice as in a(), but it uses task h and supplier f.
    final sa info = infoTask.p() ? (sa) infoTask.l() : fallbackInfo;

    params.put("v", a.a());
    params.put("gms", a.b());
    params.put("int", info.w0());
    params.put("up", d.a);
    // A new Throwable records the stack of this call at the moment it is created.
    params.put("t", new Throwable());

    final hd timing = g;
    // The timing keys are added only when an hd was given; otherwise they are absent from the map,
    // not set to null.
    if (timing != null) {
      params.put("tcq", timing.a);
      params.put("tpq", timing.b);
      params.put("tcv", timing.c);
      params.put("tpv", timing.d);
      params.put("tchv", timing.e);
      params.put("tphv", timing.f);
      params.put("tcc", timing.g);
      params.put("tpc", timing.h);
    }

    return params;
  }
}
