package app.permission;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Status bar helpers for screens that draw their own status bar: the light (dark icons) mode and
 * the ROM checks that decide whether it can be used.
 */
public class StatusBarHelper {

    /**
     * Set once a build.prop read finds a QiKU/360 ROM.
     */
    public static boolean isQikuRom;

    public static LightModeSetter lightModeSetter = new LightModeSetter() {
        @Override
        public void setLightMode(Window window, boolean light) {
            if (Build.VERSION.SDK_INT < 23) {
                return;
            }
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    };

    public interface LightModeSetter {
        void setLightMode(Window window, boolean light);
    }

    public static class RomChecker {
        /**
         * Android 6.0 added dark status bar icons.
         */
        public static boolean supportsLightStatusBar() {
            return Build.VERSION.SDK_INT >= 23;
        }
    }
}
