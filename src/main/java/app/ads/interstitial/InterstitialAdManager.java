/*
 * Lazily creates one shared holder under a class lock; the load callback sets its ad field and the
 * content callback clears it.
 */
package app.ads.interstitial;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class InterstitialAdManager {

    public static InterstitialAdManager getInstance() {
        synchronized (InterstitialAdManager.class) {
            if (instance == null) {
                instance = new InterstitialAdManager();
            }
            return instance;
        }
    }

    public static InterstitialAdManager instance;
    public InterstitialAd interstitialAd;
}
