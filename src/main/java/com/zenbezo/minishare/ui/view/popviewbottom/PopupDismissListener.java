/*
 * Closes the BottomPopupMenu's background dim by calling animateDim(false) whenever its popup is
 * dismissed.
 */
package com.zenbezo.minishare.ui.view.popviewbottom;

import android.widget.PopupWindow;

import app.popup.bottom.BottomPopupMenu;

public class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final BottomPopupMenu bottomPopupMenu;

    public PopupDismissListener(BottomPopupMenu bottomPopupMenu) {
        this.bottomPopupMenu = bottomPopupMenu;
    }

    @Override
    public void onDismiss() {
        bottomPopupMenu.animateDim(false);
    }
}
