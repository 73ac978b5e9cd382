/*
 * Click listener that closes the media panel, shows the fragment's videoFragment in the
 * R.id.container view through showFragment, and records this in videoShown.
 */
package app.chat.state;

import android.view.View;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.groupchat.GroupChatFragment;

public class ShowInfoClickListener implements View.OnClickListener {

    public final GroupChatFragment fragment;

    public ShowInfoClickListener(GroupChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.hideMediaPanel();
        fragment.showFragment(R.id.container, fragment.videoFragment, 0);
        fragment.videoShown = true;
    }
}
