/*
 * Click listener that closes the media panel, shows the fragment's imageFragment in the
 * R.id.container view through showFragment, and records this in imageShown.
 */
package app.chat.state;

import android.view.View;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.groupchat.GroupChatFragment;

public class ShowMembersClickListener implements View.OnClickListener {

    public final GroupChatFragment fragment;

    public ShowMembersClickListener(GroupChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.hideMediaPanel();
        fragment.showFragment(R.id.container, fragment.imageFragment, 0);
        fragment.imageShown = true;
    }
}
