package common;

import android.util.Log;

/**
 * Text and log helpers of the upload code.
 */
public class Outline {

    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    public static void logError(String message, Throwable e) {
        Log.e("Outline", message, e);
    }
}
