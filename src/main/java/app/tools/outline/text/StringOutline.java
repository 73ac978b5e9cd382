package app.tools.outline.text;

import android.util.Log;

/**
 * Logs a failure: the message followed by the exception.
 */
public class StringOutline {
    public static String concat(String message, Exception e) {
        String text = message + e;
        Log.w("StringOutline", text, e);
        return text;
    }
}
