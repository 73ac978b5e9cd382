package app.moments.widget.panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zenbezo.minishare.moments.show.keyBoardAbout.KPSwitchPanelLinearLayout;

/**
 * Tells when the soft keyboard shows or hides (from the visible height of the activity's window)
 * and keeps its last height, which the picture panel below the comment input takes.
 */
public class KeyboardHelper {
    private static final String PREFS = "moments_keyboard";
    private static final int MIN_KEYBOARD_HEIGHT = 150;

    public interface KeyboardListener {
        void onKeyboardShowing(boolean isShowing);
    }

    /**
     * The last keyboard height seen, or two fifths of the screen height before the first one.
     */
    public static int getKeyboardHeight(Context context) {
        int fallback = context.getResources().getDisplayMetrics().heightPixels * 2 / 5;
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("height", fallback);
    }

    public static void attach(final Activity activity, final KPSwitchPanelLinearLayout panel,
                              final KeyboardListener listener) {
        if (activity == null) {
            return;
        }
        final View content = activity.findViewById(android.R.id.content);
        if (panel != null) {
            panel.setPanelHeight(getKeyboardHeight(activity));
        }
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean showing;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int keyboardHeight = content.getRootView().getHeight() - visible.bottom;
                boolean nowShowing = keyboardHeight > MIN_KEYBOARD_HEIGHT;
                if (nowShowing) {
                    activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                            .putInt("height", keyboardHeight).apply();
                    if (panel != null) {
                        panel.setPanelHeight(keyboardHeight);
                    }
                }
                if (nowShowing != showing) {
                    showing = nowShowing;
                    if (listener != null) {
                        listener.onKeyboardShowing(nowShowing);
                    }
                }
            }
        });
    }
}
