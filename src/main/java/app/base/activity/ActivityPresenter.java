package app.base.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Base class of an Android Context-aware presenter.
 */
public abstract class ActivityPresenter {

	/**
	 * Held weakly so the presenter does not keep a finished activity alive.
	 */
	public WeakReference<Activity> activityRef;

    public boolean cancelable;

    public ActivityPresenter(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Get reference to the Activity, if it still exists.
     * To handle the case where the reference no longer exists, do:
     *
     * <pre>
     *     Activity activity = getActivity();
     *
     *     if (activity != null) {
     *         // reference still exists
     *     }
     * </pre>
     *
     * @return The related Activity or <code>null</code>
     */
    public Activity getActivity() {
        // Returns null once the activity has been collected; callers must check.
        return activityRef.get();
    }
}
