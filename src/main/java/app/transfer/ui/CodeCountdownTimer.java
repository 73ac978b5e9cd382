/*
 * Counts down the lifetime of a send code on screen: each tick writes the remaining time into the
 * fragment's timeRemainText, and when the countdown ends it reports status 4 for the sender
 * session's transfer code and backs out of the fragment's activity.
 */
package app.transfer.ui;

import android.os.CountDownTimer;
import android.widget.TextView;

import app.transfer.db.SenderSession;
import app.util.common.AppUtil;

import com.zenbezo.minishare.p2p.ui.SendCodeFragment;

public class CodeCountdownTimer extends CountDownTimer {
    public final SendCodeFragment fragment;

    public CodeCountdownTimer(SendCodeFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        AppUtil.reportTranscodeStatus(SenderSession.getInstance().transferCode, 4);
        fragment.getActivity().onBackPressed();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Example: 3,725,000 ms gives hour 1, min 2, sec 5 and shows 01:02:05; 65,000 ms gives
        // hour 0, so the hour part is left out and 01:05 is shown.
        TextView textView = fragment.timeRemainText;
        long number = millisUntilFinished;
        long hour = number / 1000 / 3600;
        String temp = "";
        if (hour > 0) {
            if (hour < 10) {
                temp = temp + "0";
            }
            temp = temp + String.valueOf(hour) + ":";
        }

        long min = (number - hour * 1000 * 60 * 60) / 1000 / 60;
        if (min < 10) {
            temp = temp + "0";
        }

        temp = temp + String.valueOf(min) + ":";
        long sec = (number - hour * 1000 * 60 * 60 - min * 1000 * 60) / 1000;
        if (sec < 10) {
            temp = temp + "0";
        }

        temp = temp + String.valueOf(sec);
        textView.setText(String.format(temp));
    }
}
