/*
 * Click listener that ignores every click; the fragment passed to the constructor is not kept.
 */
package chat.media;

import android.view.View;

import com.zenbezo.minishare.ui.activity.chat.ChatFragment;

public class NoOpClickListener implements View.OnClickListener {
    public NoOpClickListener(ChatFragment chatFragment) {
    }

    @Override
    public void onClick(View view) {
    }
}
