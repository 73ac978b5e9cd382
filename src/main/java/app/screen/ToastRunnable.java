package app.screen;

import android.widget.Toast;

import app.boot.AppContext;

/**
 * 在Runnable中显示短时Toast。
 */
public class ToastRunnable implements Runnable {
    /**
     * The message of the toast.
     */
    public final CharSequence message;

    /**
     * Constructs a new <code>ToastRunnable</code> object.
     * @param message The message of the toast.
     */
    public ToastRunnable(CharSequence message) {
        super();

        this.message = message;
    }

    @Override
    public void run() {
        // Toast needs a thread with a Looper, so post this to the main thread; the application
        // context outlives any activity.
        Toast.makeText(AppContext.app, message, Toast.LENGTH_SHORT).show();
    }
}
