/*
 * Provides one shared listener, INSTANCE, for the Mobile Ads initialization-complete callback. On
 * completion it reads a constant into a local and does not look at the status.
 */
package app.boot;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.zenbezo.minishare.application.DmApplication;

/**
 * @ClassName: AdInitListener
 * @PackageName: app.boot
 */
public final class AdInitListener implements OnInitializationCompleteListener {
    public static final AdInitListener INSTANCE = new AdInitListener();

    @Override
    public final void onInitializationComplete(InitializationStatus status) {
        int i = DmApplication.NONE;
    }
}
