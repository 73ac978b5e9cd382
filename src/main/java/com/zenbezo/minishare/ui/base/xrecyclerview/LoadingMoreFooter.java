package com.zenbezo.minishare.ui.base.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivanix.zapyago.R;

/**
 * Footer of XRecyclerView: state 0 shows the loading spinner, 1 (load complete) hides the footer,
 * 2 tells that there is no more data.
 */
public class LoadingMoreFooter extends LinearLayout {
    public static final int STATE_LOADING = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_NO_MORE = 2;

    public final ProgressBar progressBar;
    public final TextView textView;
    public int state = STATE_COMPLETE;

    public LoadingMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        progressBar = new ProgressBar(context);
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setText(R.string.xrecyclerview_loading);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = size / 2;
        addView(textView, lp);
    }

    public void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_LOADING:
                progressBar.setVisibility(View.VISIBLE);
                textView.setText(R.string.xrecyclerview_loading);
                setVisibility(View.VISIBLE);
                break;
            case STATE_COMPLETE:
                textView.setText(R.string.xrecyclerview_loading);
                setVisibility(View.GONE);
                break;
            case STATE_NO_MORE:
                progressBar.setVisibility(View.GONE);
                textView.setText(R.string.xrecyclerview_no_more);
                setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Back to the first state, hidden until the next load.
     */
    public void reSet() {
        progressBar.setVisibility(View.VISIBLE);
        setState(STATE_COMPLETE);
    }
}
