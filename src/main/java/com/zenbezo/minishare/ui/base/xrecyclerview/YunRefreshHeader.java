package com.zenbezo.minishare.ui.base.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.zapyago.R;

/**
 * Pull-to-refresh header of XRecyclerView. Its height follows the finger; state 0 is "pull",
 * 1 "release to refresh", 2 refreshing and 3 done. Released past its full height it refreshes.
 */
public class YunRefreshHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    public final TextView statusView;
    public final int measuredHeight;
    public int state = STATE_NORMAL;

    public YunRefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        measuredHeight = (int) (60 * getResources().getDisplayMetrics().density);
        statusView = new TextView(context);
        statusView.setText(R.string.xrecyclerview_pull);
        addView(statusView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        if (state == this.state) {
            return;
        }
        switch (state) {
            case STATE_NORMAL:
                statusView.setText(R.string.xrecyclerview_pull);
                break;
            case STATE_RELEASE_TO_REFRESH:
                statusView.setText(R.string.xrecyclerview_release);
                break;
            case STATE_REFRESHING:
                statusView.setText(R.string.xrecyclerview_refreshing);
                break;
            case STATE_DONE:
                statusView.setText(R.string.xrecyclerview_done);
                break;
        }
        this.state = state;
    }

    public int getVisiableHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return lp == null ? 0 : lp.height;
    }

    public void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = Math.max(0, height);
        setLayoutParams(lp);
    }

    /**
     * Follows a finger move of delta pixels (pulling down is positive).
     */
    public void onMove(float delta) {
        if (getVisiableHeight() > 0 || delta > 0) {
            setVisibleHeight((int) (getVisiableHeight() + delta));
            if (state <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisiableHeight() > measuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /**
     * On finger up: returns true when the pull went far enough to start a refresh.
     */
    public boolean releaseAction() {
        boolean refreshing = false;
        int height = getVisiableHeight();
        if (height == 0) {
            return false;
        }
        if (height > measuredHeight && state < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            refreshing = true;
        }
        smoothScrollTo(state == STATE_REFRESHING ? measuredHeight : 0);
        return refreshing;
    }

    public void refreshComplate() {
        setState(STATE_DONE);
        smoothScrollTo(0);
        setState(STATE_NORMAL);
    }

    public void smoothScrollTo(int destHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(getVisiableHeight(), destHeight);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
