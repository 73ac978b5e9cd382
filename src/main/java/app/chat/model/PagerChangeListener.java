/*
 * Keeps GroupFirstFragment's tab underline and two labels in step with its ViewPager: the line
 * slides as pages scroll, and the selected page decides which label is selected.
 */
package app.chat.model;

import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.zenbezo.minishare.ui.activity.group.GroupFirstFragment;

public class PagerChangeListener implements ViewPager.OnPageChangeListener{
    public final GroupFirstFragment fragment;

    public PagerChangeListener(GroupFirstFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragment.tabLine.getLayoutParams();
        // Centers the line under a half-screen tab. Example: a 1080 px screen, a 100 px line and
        // offset 0.5 on page 0 give 270 + 270 - 50 = 490.
        layoutParams.setMarginStart((int) ((v + i) * fragment.screenWidth / 2.0F + (fragment.screenWidth / 4) - (layoutParams.width / 2)));
        fragment.tabLine.setLayoutParams(layoutParams);
    }

    @Override
    public void onPageSelected(int i) {
        // Only pages 0 and 1 exist; any other index leaves both labels unchanged.
        switch (i) {
            case 0:
                fragment.circleText.setSelected(true);
                fragment.gameText.setSelected(false);
                break;
            case 1:
                fragment.gameText.setSelected(true);
                fragment.circleText.setSelected(false);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
