/*
 * Presenter contract for the splash screen: load an ad and messages, and act on a tapped ad.
 */
package splash;

import android.app.Activity;
import android.content.Context;

import adsdk.data.AdInfo;
import app.mvp.Presenter;

public interface SplashPresenter extends Presenter {
    void installApk(Context context,AdInfo b2);
    
    void loadAd();
    
    void loadMessages(Context context);
    
    void openAdUrl(Activity activity, AdInfo data);
}
