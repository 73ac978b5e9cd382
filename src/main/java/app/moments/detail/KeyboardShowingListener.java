/*
 * Keyboard show/hide listener for the moment detail screen whose constructor and callback take no
 * action, so the fragment is not kept.
 */
package app.moments.detail;

import app.moments.widget.panel.KeyboardHelper;

import com.zenbezo.minishare.moments.detail.MomentsDetailFragment;

public class KeyboardShowingListener implements KeyboardHelper.KeyboardListener {

    public KeyboardShowingListener(MomentsDetailFragment fragment) {
    }

    @Override
    public void onKeyboardShowing(boolean isShowing) {
    }
}
