package app.context;

import android.content.Context;

/**
 * Global application state holder for the SDK.
 */
public class AppState {
    public static boolean enabled;
    public static Context context;
}
