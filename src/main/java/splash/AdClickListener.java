/*
 * Routes a tap on the splash ad to the presenter, based on the link of the ad that the fragment
 * currently holds.
 */
package splash;

import android.view.View;

import com.zenbezo.minishare.ui.activity.splash.SplashFragment;

public final class AdClickListener implements View.OnClickListener {
    public final SplashFragment fragment;
    
    public AdClickListener(SplashFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View v) {
        if (fragment.adapterHolder != null) {
            // The .apk check runs first, so an http link ending in .apk goes to installApk. A link
            // matching neither test is ignored.
            if (fragment.adapterHolder.linkUrl.endsWith(".apk")) {
                fragment.presenter.installApk(fragment.getContext(),fragment.adapterHolder);
            } else if (fragment.adapterHolder.linkUrl.startsWith("http")) {
                fragment.presenter.openAdUrl(fragment.getActivity(), fragment.adapterHolder);
            }
        }
    }
}
