/*
 * Receives the outcome of an interstitial ad request. On success it stores the ad in the manager
 * and shows it at once on the stored activity. On failure it clears the manager's ad and logs the
 * error message.
 */
package app.ads.interstitial;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.crash.Logger;

public class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final InterstitialAdManager manager;
    public final Activity activity;

    public InterstitialLoadCallback(InterstitialAdManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd ad) {
        this.manager.interstitialAd = ad;
        Logger.d("InterstitialAdUtil", "load ad");
        //show the ad
        manager.interstitialAd.show(activity);
        // The content callback is attached after show is called; passing this lets it reach the
        // same manager to clear the ad later.
        ad.setFullScreenContentCallback(new InterstitialAdCallback(this));
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        // Handle the error
        Logger.d("InterstitialAdUtil", "load error:" + loadAdError.getMessage());
        manager.interstitialAd = null;
    }
}
