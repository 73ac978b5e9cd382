/*
 * Sets the fragment's allSelected flag and checks its select-all box; it never clears either, so
 * it can only turn select-all on.
 */
package chat.media;

import android.view.View;

import com.zenbezo.minishare.ui.activity.chat.ChatFragment;

public class SelectAllClickListener implements View.OnClickListener {
    public final ChatFragment fragment;

    public SelectAllClickListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.fragment.allSelected = true;
        this.fragment.selectAllBox.setChecked(true);
    }
}
