package app.core.share.moments.circle.keyboard;

import android.view.View;
import android.view.ViewGroup;

import com.zenbezo.minishare.moments.show.keyBoardAbout.KPSwitchPanelLinearLayout;

/**
 * Watches the root layout's height between measure passes: when it shrinks by more than a small
 * margin the keyboard has come up, so a shown panel below the input is hidden and the keyboard
 * takes its place.
 */
public class ConflictHandler {
    private static final int MIN_KEYBOARD_HEIGHT = 150;
    private final View root;
    private int lastHeight = -1;

    public ConflictHandler(View root) {
        this.root = root;
    }

    public void measure(int width, int height) {
        if (lastHeight > 0 && lastHeight - height > MIN_KEYBOARD_HEIGHT) {
            KPSwitchPanelLinearLayout panel = findPanel(root);
            if (panel != null && panel.getVisibility() == View.VISIBLE) {
                panel.setVisibility(View.GONE);
            }
        }
        lastHeight = height;
    }

    private static KPSwitchPanelLinearLayout findPanel(View view) {
        if (view instanceof KPSwitchPanelLinearLayout) {
            return (KPSwitchPanelLinearLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                KPSwitchPanelLinearLayout panel = findPanel(group.getChildAt(i));
                if (panel != null) {
                    return panel;
                }
            }
        }
        return null;
    }
}
