/*
 * Click listener that swaps the fragment's hotspotType between 0 and 1, leaving any other value as
 * it is. It then sends empty message 0 to the fragment's handler.
 */
package app.chat.model;

import android.view.View;

import com.zenbezo.minishare.ui.activity.group.GroupStartFragment;

public class ToggleClickListener implements View.OnClickListener {

    public final GroupStartFragment fragment;

    public ToggleClickListener(GroupStartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.hotspotType == 0) {
            fragment.hotspotType = 1;
        } else if (fragment.hotspotType == 1) {
            fragment.hotspotType = 0;
        }
        fragment.handler.sendEmptyMessage(0);
    }
}
