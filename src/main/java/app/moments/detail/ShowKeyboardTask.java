/*
 * Timer task that, when run, asks ScreenMetrics to show the soft keyboard. As a TimerTask it runs
 * on the Timer's thread.
 */
package app.moments.detail;

import android.widget.EditText;

import app.screen.ScreenMetrics;

import com.zenbezo.minishare.moments.detail.MomentsDetailFragment;

import java.util.TimerTask;

public class ShowKeyboardTask extends TimerTask {

    public final MomentsDetailFragment fragment;

    public ShowKeyboardTask(MomentsDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        EditText editText = fragment.commentEdit;
        ScreenMetrics.showKeyboard();
    }
}
