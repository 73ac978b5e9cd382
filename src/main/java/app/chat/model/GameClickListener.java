/*
 * Selects the second (game) tab of GroupFirstFragment: marks gameText selected, clears circleText
 * and moves the pager to page 1; unlike the circle tab, no badge is touched.
 */
package app.chat.model;

import android.view.View;

import com.zenbezo.minishare.ui.activity.group.GroupFirstFragment;

public class GameClickListener implements View.OnClickListener {
    public final GroupFirstFragment fragment;

    public GameClickListener(GroupFirstFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.gameText.setSelected(true);
        fragment.circleText.setSelected(false);
        fragment.viewPager.setCurrentItem(1);
    }
}
