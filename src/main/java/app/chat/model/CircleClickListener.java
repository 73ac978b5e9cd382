/*
 * Switches GroupFirstFragment to its first tab, updating the tab labels' selection and the pager.
 */
package app.chat.model;

import android.view.View;

import com.zenbezo.minishare.ui.activity.group.GroupFirstFragment;

import c.f.b.c.event.EventDispatcher;

public class CircleClickListener implements View.OnClickListener {
    public final GroupFirstFragment fragment;

    public CircleClickListener(GroupFirstFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.circleText.setSelected(true);
        fragment.gameText.setSelected(false);
        fragment.viewPager.setCurrentItem(0);
        // The dispatcher is notified only when the badge actually goes from visible to gone, so
        // repeated taps send nothing more.
        if (fragment.badgeView.getVisibility() == View.VISIBLE) {
            fragment.badgeView.setVisibility(View.GONE);
            EventDispatcher.getInstance().notifyStateChanged(1);
        }
    }
}
