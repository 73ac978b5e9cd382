package com.zenbezo.minishare.ui.view.popviewbottom;

import android.widget.CompoundButton;

import app.popup.bottom.BottomPopupMenu;

import com.zenbezo.minishare.moments.show.CircleAdapterSelectionHolder;

/**
 * Toggles one option index in a set of selected report items, keyed by the index as a string.
 */
public class SelectionCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final BottomPopupMenu bottomPopupMenu;
    public final int finalI;

    public SelectionCheckListener(BottomPopupMenu bottomPopupMenu, int finalI) {
        this.bottomPopupMenu = bottomPopupMenu;
        this.finalI = finalI;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        BottomPopupMenu.SelectionCallback callback = bottomPopupMenu.callback;
        if (callback != null) {
            int index = finalI;
            // The callback must be a CircleAdapterSelectionHolder, otherwise this cast throws.
            CircleAdapterSelectionHolder holder = (CircleAdapterSelectionHolder) callback;
            // toggles the option index in the adapter's selected report items
            if (holder.this$3.this$2.this$1.this$0$.selectedReportItems.contains("" + index)) {
                holder.this$3.this$2.this$1.this$0$.selectedReportItems.remove("" + index);
            } else {
                holder.this$3.this$2.this$1.this$0$.selectedReportItems.add("" + index);
            }
        }
    }
}
