/*
 * Handles a checkbox in one BottomPopupMenu option. On each change, it toggles that option's
 * index, stored as a decimal string, in the tags collection of the menu's option listener.
 * isChecked is never consulted, so tags follows the number of changes rather than reading the
 * checkbox.
 */
package com.zenbezo.minishare.ui.view.popviewbottom;

import android.widget.CompoundButton;

import app.popup.bottom.BottomPopupMenu;

import com.zenbezo.minishare.moments.show.CircleReportListener;

public class SelectionCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final BottomPopupMenu bottomPopupMenu;
    /**
     * The position of the option this listener is attached to.
     */
    public final int finalI;

    public SelectionCheckListener(BottomPopupMenu bottomPopupMenu, int finalI) {
        this.bottomPopupMenu = bottomPopupMenu;
        this.finalI = finalI;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        BottomPopupMenu.OnOptionSelectedListener callback = bottomPopupMenu.optionListener;
        // With no option listener set, the change is not recorded.
        if (callback != null) {
            int index = finalI;
            // The listener must be a CircleReportListener, otherwise this cast throws.
            CircleReportListener holder = (CircleReportListener) callback;
            // toggles the option index in the adapter's selected report items
            if (holder.tags.contains("" + index)) {
                holder.tags.remove("" + index);
            } else {
                holder.tags.add("" + index);
            }
        }
    }
}
