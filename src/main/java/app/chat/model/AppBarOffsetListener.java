/*
 * Swaps which title-bar controls the group screen shows as its AppBarLayout scrolls. When the bar
 * is fully collapsed, the fragment's right-side group appears and the center title and three right
 * image views are hidden; at any other offset the reverse holds. The fragment's titleView and
 * titleRightGroup must already be set when offsets arrive.
 */
package app.chat.model;

import android.view.View;

import com.brivanix.zapyago.R;
import com.google.android.material.appbar.AppBarLayout;
import com.zenbezo.minishare.ui.activity.group.GroupFirstFragment;

public class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener{
    public final GroupFirstFragment fragment;

    public AppBarOffsetListener(GroupFirstFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // verticalOffset runs from 0 when expanded down to minus the total scroll range; e.g.
        // range 300 and offset -300 sum to 0, so only the fully collapsed position takes this
        // branch.
        if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {//收缩状态
            fragment.titleRightGroup.setVisibility(View.VISIBLE);
            fragment.titleView.findViewById(R.id.textview_title_center).setVisibility(View.GONE);
            fragment.titleView.findViewById(R.id.imageview_right).setVisibility(View.GONE);
            fragment.titleView.findViewById(R.id.imageview_right_inner).setVisibility(View.GONE);
            fragment.titleView.findViewById(R.id.imageview_right_more_inner).setVisibility(View.GONE);
        }else{
            fragment.titleRightGroup.setVisibility(View.GONE);
            fragment.titleView.findViewById(R.id.textview_title_center).setVisibility(View.VISIBLE);
            fragment.titleView.findViewById(R.id.imageview_right).setVisibility(View.VISIBLE);
            fragment.titleView.findViewById(R.id.imageview_right_inner).setVisibility(View.VISIBLE);
            fragment.titleView.findViewById(R.id.imageview_right_more_inner).setVisibility(View.VISIBLE);
        }
    }
}
