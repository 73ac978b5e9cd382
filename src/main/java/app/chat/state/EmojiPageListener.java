/*
 * Page-change listener for the emoji pager that keeps the fragment's indicator dots in step with
 * the selected page.
 */
package app.chat.state;

import androidx.viewpager.widget.ViewPager;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.groupchat.GroupChatFragment;

public class EmojiPageListener implements ViewPager.OnPageChangeListener {

    public final GroupChatFragment fragment;

    public EmojiPageListener(GroupChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Every dot is reset to the normal drawable, then only the dot at the selected index is
        // marked. pointViews therefore needs one entry for each page.
        for (int i = 0; i < fragment.pointViews.size(); i++) {
            fragment.pointViews.get(i).setBackgroundResource(R.drawable.dm_emoji_page_normal);
        }
        fragment.pointViews.get(arg0).setBackgroundResource(R.drawable.dm_emoji_page_selected);
    }
}
