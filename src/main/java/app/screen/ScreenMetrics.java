package app.screen;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.boot.AppContext;
import app.util.common.AppUtil;

/**
 * Acquires the screen information, including the width, the height, the density and the visible top.
 */
@SuppressWarnings("deprecation")
public class ScreenMetrics {
	/**
	 * Cached after first use; the values reflect the activity and orientation current at that
	 * moment.
	 */
	public static ScreenMetrics instance;

	/* The screen width */
	public final int screenWidth;
	/* The screen height */
	public final int screenHeight;
	/* The screen density */
    public final float density;
	/* The visible top in screen */
	public final int visibleTop;

    public ScreenMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the display through the current activity, so the first call must happen while one
		// is set.
		AppContext.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
		this.density = dm.density;

		Rect frame = new Rect();
		AppContext.currentActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		// Top of the visible window frame in screen pixels, read once here.
		this.visibleTop = frame.top;
	}

	/**
	 * Gets and creates an instance of <code>ScreenMetrics</code>.
	 * @return Returns an instance of <code>ScreenMetrics</code>.
	 */
	public static ScreenMetrics getInstance() {
		if (instance == null) {
			synchronized (ScreenMetrics.class) {
				if (instance == null) {
					instance = new ScreenMetrics();
				}
			}
		}

		return instance;
	}

	/**
	 * Converts <code>dp</code> value to pixels.
	 *
	 * @param dp The resource dimension in dp to be converted to pixels.
	 *
	 * @return Returns the resource dimension in pixels.
	 */
	public static int dpToPx(float dp) {
		// Uses the app resources' metrics, not the cached instance; the result is truncated, e.g.
		// 1.5 dp at density 3 gives 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, AppUtil.getAppResources().getDisplayMetrics());
	}

	/**
	 * Same as dpToPx, under the name the dialogs use.
	 */
	public static int dp2px(float dp) {
		return dpToPx(dp);
	}

	/**
	 * Shows the keyboard for the focused input.
	 */
	public static void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) AppContext.app.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * Toggles a keyboard for input.
	 */
	public static void toggleKeyboard() {
		InputMethodManager imm = (InputMethodManager) AppContext.app.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Toggling shows the keyboard if it is hidden and hides it if it is shown.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void hideKeyboard(EditText text) {
		InputMethodManager imm = (InputMethodManager) AppContext.app.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm!=null){
			imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
		}
	}
}
