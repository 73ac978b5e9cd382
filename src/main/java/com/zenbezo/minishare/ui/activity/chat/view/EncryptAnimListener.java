/*
 * Drives the second half of the reveal started by SecureClickListener. When the fade-in begins, it
 * shows the target. When the fade-in ends, it sets the message's encrypt send and receive status
 * entries to 1 if a message exists. It then waits 500 ms when fast is set, or 2000 ms otherwise,
 * and fades the target back out over 800 ms with a HideAnimListener.
 */
package com.zenbezo.minishare.ui.activity.chat.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.Log;
import android.view.View;

public class EncryptAnimListener extends AnimatorListenerAdapter {

    final SecureClickListener clickListener;

    public EncryptAnimListener(SecureClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        clickListener.target.setVisibility(View.VISIBLE);
        Log.d("animation", " start");
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Log.d("animation", " end");
        final long delay = clickListener.fast ? 500 : 2000;
        if (clickListener.message != null) {
            clickListener.message.putInt("encrypt_message_send_status", 1);
            clickListener.message.putInt("encrypt_message_receive_status", 1);
        }
        clickListener.target.animate().alpha(0f).setDuration(800).setStartDelay(delay).setListener(new HideAnimListener(this)).start();
    }
}
