/*
 * Ends the reveal cycle: once the fade-out started by EncryptAnimListener finishes, it hides the
 * target view reached through that listener's SecureClickListener, leaving it invisible until the
 * next click.
 */
package com.zenbezo.minishare.ui.activity.chat.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.Log;
import android.view.View;

public class HideAnimListener extends AnimatorListenerAdapter {

    private final EncryptAnimListener encryptListener;

    public HideAnimListener(EncryptAnimListener animListener) {
        this.encryptListener = animListener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Log.d("animation", " end 1");
        encryptListener.clickListener.target.setVisibility(View.INVISIBLE);
    }
}
