/*
 * Click listener that closes the media panel, shows the fragment's audioFragment in the
 * R.id.container view through showFragment, and records this in audioShown.
 */
package app.chat.state;

import android.view.View;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.groupchat.GroupChatFragment;

public class ShowFilesClickListener implements View.OnClickListener {

    public final GroupChatFragment fragment;

    public ShowFilesClickListener(GroupChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.hideMediaPanel();
        fragment.showFragment(R.id.container, fragment.audioFragment, 0);
        fragment.audioShown = true;
    }
}
