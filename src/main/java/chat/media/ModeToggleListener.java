/*
 * Forwards a click to ChatFragment.openChatActivity with the fragment and an edit-mode flag fixed
 * at construction, so each instance serves a single target mode.
 */
package chat.media;

import android.view.View;

import com.zenbezo.minishare.ui.activity.chat.ChatFragment;

public class ModeToggleListener implements View.OnClickListener {
    public final ChatFragment fragment;
    public final boolean wantEditMode;

    public ModeToggleListener(ChatFragment chatFragment, boolean z) {
        this.fragment = chatFragment;
        this.wantEditMode = z;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        ChatFragment.openChatActivity(this.fragment, this.wantEditMode);
    }
}
