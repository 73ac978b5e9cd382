/*
 * Click listener whose constructor ignores the given ChatMessageSender and whose click does
 * nothing.
 */
package chat.media;

import android.view.View;

public class EmptyClickListener implements View.OnClickListener {

    public EmptyClickListener(ChatMessageSender chat) {

    }

    @Override
    public void onClick(View v) {
    }
}
