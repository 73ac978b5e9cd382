// Stand-in for Play services' InitializationStatus.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
