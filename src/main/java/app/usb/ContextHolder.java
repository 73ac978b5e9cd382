/*
 * Wraps one Android Context in a public field so it can be passed around and read later.
 */
package app.usb;

import android.content.Context;

public class ContextHolder {
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
