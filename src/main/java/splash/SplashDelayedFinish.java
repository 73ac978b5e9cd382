/*
 * A runnable asks the splash activity to schedule navigation. It is posted with a one-second delay
 * when no ad image is shown.
 */
package splash;

import com.zenbezo.minishare.ui.activity.splash.SplashActivity;
import com.zenbezo.minishare.ui.activity.splash.SplashFragment;

public class SplashDelayedFinish implements Runnable {
        public final SplashFragment fragment;
        
        public SplashDelayedFinish(SplashFragment fragment) {
            this.fragment = fragment;
        }
        
        @Override
        public void run() {
            SplashActivity activity = (SplashActivity) fragment.getActivity();
            // A detached fragment returns null from getActivity(), and then nothing happens.
            if (activity != null) {
                activity.scheduleNavigation();
            }
        }
    }
