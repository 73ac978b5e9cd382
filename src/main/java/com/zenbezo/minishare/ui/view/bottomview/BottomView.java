package com.zenbezo.minishare.ui.view.bottomview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.zapyago.R;

import app.popup.callback.BottomActionListener;

/**
 * The bar under a list of selectable files: up to three buttons (left, middle, right), each
 * carrying an action code that the listener gets on a click, and a count of the selected files
 * beside the left and middle buttons. Action codes: 0 no button, 1 delete, 2 share, 3 send,
 * 4 cancel the selection, 5 details, 6 done (picking for a group chat), 7 send to the computer.
 */
public class BottomView extends LinearLayout {
    private static final int HEIGHT_DP = 56;
    private static final int[] LABELS = {0, R.string.bottom_action_delete, R.string.bottom_action_share,
            R.string.bottom_action_send, R.string.bottom_action_cancel, R.string.bottom_action_details,
            R.string.bottom_action_done, R.string.bottom_action_send_pc};

    /** Buttons and their counts, by place: 0 left, 1 middle, 2 right. */
    private final TextView[] buttons = new TextView[3];
    private final TextView[] counts = new TextView[3];
    private final int[] actions = new int[3];
    private BottomActionListener listener;

    public BottomView(Context context) {
        this(context, null);
    }

    public BottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_bottom_actions, this, true);
        buttons[0] = findViewById(R.id.bottom_action_left);
        buttons[1] = findViewById(R.id.bottom_action_middle);
        buttons[2] = findViewById(R.id.bottom_action_right);
        counts[0] = findViewById(R.id.bottom_count_left);
        counts[1] = findViewById(R.id.bottom_count_middle);
        counts[2] = findViewById(R.id.bottom_count_right);
        for (int i = 0; i < 3; i++) {
            final int place = i;
            buttons[i].setOnClickListener(v -> {
                if (listener != null && actions[place] != 0) {
                    listener.onBottomAction(actions[place]);
                }
            });
            setAction(i, 0);
        }
    }

    /** The bar's height in pixels. */
    public static int getHeightInPx() {
        return (int) (HEIGHT_DP * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public void setOnBottomViewListener(BottomActionListener listener) {
        this.listener = listener;
    }

    private void setAction(int place, int action) {
        actions[place] = action;
        View slot = (View) buttons[place].getParent();
        if (action <= 0 || action >= LABELS.length) {
            actions[place] = 0;
            slot.setVisibility(View.GONE);
        } else {
            buttons[place].setText(LABELS[action]);
            slot.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftAction(int action) {
        setAction(0, action);
    }

    public void setMiddleAction(int action) {
        setAction(1, action);
    }

    public void setRightAction(int action) {
        setAction(2, action);
    }

    /** The number of selected files, shown by every count that is not hidden. */
    public void setNum(int num) {
        for (TextView count : counts) {
            count.setText(String.valueOf(num));
        }
    }

    /** Shows the count beside a button: 1 left, 2 middle, 3 right. */
    public void showNumTextView(int place) {
        counts[place - 1].setVisibility(View.VISIBLE);
    }

    public void hideNumTextView(int place) {
        counts[place - 1].setVisibility(View.GONE);
    }

    /** Over a picture: the bar goes dark and see-through. */
    public void setPreviewStyle() {
        setBackgroundResource(R.color.bottom_bar_preview_bg);
        for (TextView button : buttons) {
            button.setTextColor(getResources().getColor(R.color.bottom_bar_preview_text, null));
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
