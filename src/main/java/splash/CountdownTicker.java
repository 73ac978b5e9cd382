/*
 * A self-rescheduling countdown updates the splash fragment's counter once a second and asks the
 * activity to navigate when it reaches zero.
 */
package splash;

import com.zenbezo.minishare.ui.activity.splash.SplashActivity;
import com.zenbezo.minishare.ui.activity.splash.SplashFragment;

public class CountdownTicker implements Runnable {
        
        public final SplashFragment fragment;
        public int secondsLeft;
        
        public CountdownTicker(SplashFragment fragment) {
            this.fragment = fragment;
            // Starts at 4 because the first run is posted at once and decrements first: runs at
            // 0s, 1s and 2s show 3, 2 and 1, and the run at 3s shows 0 and navigates.
            secondsLeft = 4;
        }
        
        @Override
        public void run() {
            secondsLeft--;
            fragment.countDownText.setText(String.valueOf(secondsLeft));
            if (secondsLeft == 0) {
                SplashActivity activity = (SplashActivity) fragment.getActivity();
                if (activity != null) {
                    activity.scheduleNavigation();
                }
            } else {
                // Reposts itself on the fragment's handler only while time remains, so the chain
                // ends once navigation is requested.
                fragment.handler.postDelayed(this, 1000);
            }
        }
    }
