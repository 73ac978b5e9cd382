package app.browser;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Browser checks for opening pages in a custom tab.
 */
public class BrowserUtils {

    public static final String CHROME_PACKAGE = "com.android.chrome";

    /** Whether Chrome is installed, so a page can open in a Chrome custom tab. */
    public static boolean isChromeInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(CHROME_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
