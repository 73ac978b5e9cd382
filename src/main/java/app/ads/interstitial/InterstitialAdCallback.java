/*
 * Handles full-screen events of a shown interstitial ad. When the ad is dismissed or fails to
 * show, it clears the ad held in the shared manager, which it reaches through the load callback,
 * so that ad object is not kept for reuse. A successful show is only logged.
 */
package app.ads.interstitial;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAdCallback extends FullScreenContentCallback {
    /**
     * Kept only to reach its manager, whose ad slot the two failure or dismissal events clear.
     */
    public final InterstitialLoadCallback loadCallback;

    public InterstitialAdCallback(InterstitialLoadCallback interstitialLoadCallback) {
        this.loadCallback = interstitialLoadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Called when fullscreen content is dismissed.
        this.loadCallback.manager.interstitialAd = null;
        Log.d("InterstitialAdUtil", "The ad was dismissed.");
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Called when fullscreen content failed to show.
        this.loadCallback.manager.interstitialAd = null;
        Log.d("InterstitialAdUtil", "The ad failed to show.");
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Called when fullscreen content is shown.
        Log.d("InterstitialAdUtil", "The ad was shown.");
    }
}
