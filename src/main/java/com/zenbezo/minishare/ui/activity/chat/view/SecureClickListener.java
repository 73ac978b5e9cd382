/*
 * Starts the reveal on each click by fading the target to full opacity over 800 ms, then hands the
 * rest of the cycle to an EncryptAnimListener that reads target, fast and message from this
 * object.
 */
package com.zenbezo.minishare.ui.activity.chat.view;

import android.util.Log;
import android.view.View;

import com.zenbezo.minishare.manager.im.msg.ImMessage;

public class SecureClickListener implements View.OnClickListener {

    final View target;
    final boolean fast;
    final ImMessage message;

    public SecureClickListener(SecureView secureView, View view, boolean fast, ImMessage message) {
        this.target = view;
        this.fast = fast;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        Log.d("animation", " onclick");
        // animate() returns the view's shared animator, so the zero start delay clears the hide
        // delay left by a previous cycle.
        target.animate().alpha(1f).setDuration(800).setStartDelay(0).setListener(new EncryptAnimListener(this)).start();
    }
}
