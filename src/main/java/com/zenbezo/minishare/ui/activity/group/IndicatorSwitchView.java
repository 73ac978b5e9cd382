/*
 * Drives a three-position indicator tied to a ViewPager: the circle at the selected position is
 * hidden while the other two show. A tap on a slot calls setIndicatorPosition and moves the pager,
 * and the pager's page-selected event calls setIndicatorPosition back, so both stay in step. With
 * a callback set, each position is also mapped to a share mode (index plus one). That mode is
 * written to the callback's fragment and to DownloadPrefs, and then the fragment refreshes its
 * title buttons.
 */
package com.zenbezo.minishare.ui.activity.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.prefs.DownloadPrefs;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.group.GroupFirstFragment.GroupFirstCallback;

public class IndicatorSwitchView extends LinearLayout implements View.OnClickListener {
    public static final int LEFT = 0;
    public static final int MIDDLE = 1;
    public static final int RIGHT = 2;
    private View leftImg;
    private View middleImg;
    private View rightImg;
    private FrameLayout leftLayout;
    private FrameLayout middleLayout;
    private FrameLayout rightLayout;


    private ViewPager viewPager;
    private Callback callback;

    public IndicatorSwitchView(Context context) {
        this(context, null);
    }

    public IndicatorSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LinearLayout.inflate(context, R.layout.indicate_switch_layout, this);
        leftImg = findViewById(R.id.left_indicator_circle);
        middleImg = findViewById(R.id.middle_indicator_circle);
        rightImg = findViewById(R.id.right_indicator_circle);
        leftLayout = findViewById(R.id.left_indicator);
        leftLayout.setOnClickListener(this);
        middleLayout = findViewById(R.id.middle_indicator);
        middleLayout.setOnClickListener(this);
        rightLayout = findViewById(R.id.right_indicator);
        rightLayout.setOnClickListener(this);
        // Runs before any callback is set, so the initial LEFT selection shows the indicator but
        // writes no mode.
        setIndicatorPosition(LEFT);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.left_indicator) {
            setIndicatorPosition(LEFT);
            // The pager is optional; without one a tap only moves the indicator. When the page
            // does change, onPageSelected calls setIndicatorPosition a second time with the same
            // position.
            if (viewPager != null)
                viewPager.setCurrentItem(LEFT);
        } else if (id == R.id.middle_indicator) {
            setIndicatorPosition(MIDDLE);
            if (viewPager != null)
                viewPager.setCurrentItem(MIDDLE);
        } else if (id == R.id.right_indicator) {
            setIndicatorPosition(RIGHT);
            if (viewPager != null)
                viewPager.setCurrentItem(RIGHT);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * All three circles are reset to visible first so only the new position ends hidden; a value
     * outside 0 to 2 leaves all three showing and, with a callback, writes no mode but still
     * refreshes the title buttons.
     */
    public void setIndicatorPosition(int position) {
        leftImg.setVisibility(VISIBLE);
        middleImg.setVisibility(VISIBLE);
        rightImg.setVisibility(VISIBLE);
        if (position == LEFT) {
            leftImg.setVisibility(GONE);
        } else if (position == MIDDLE) {
            middleImg.setVisibility(GONE);
        } else if (position == RIGHT) {
            rightImg.setVisibility(GONE);
        }
        if (callback != null) {
            // The callback must be a GroupFirstCallback, since the cast fails on any other
            // Callback; its fragment field is where the mode is stored.
            GroupFirstCallback callback = (GroupFirstCallback) this.callback;
            if (position == LEFT) {
                // Example: LEFT (0) gives mode 1, MIDDLE (1) gives 2 and RIGHT (2) gives 3, the
                // same order as the modes array in ModeSelectViewPagerAdapter.
                callback.fragment.mode = 1;
                DownloadPrefs.getInstance().setMinishareMode(callback.fragment.mode);
            } else if (position == MIDDLE) {
                callback.fragment.mode = 2;
                DownloadPrefs.getInstance().setMinishareMode(callback.fragment.mode);
            } else if (position == RIGHT) {
                callback.fragment.mode = 3;
                DownloadPrefs.getInstance().setMinishareMode(callback.fragment.mode);
            }
            callback.fragment.updateTitleButtons();
        }
    }

    public void setViewPager(ViewPager viewPager, Callback callback) {
        this.callback = callback;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                setIndicatorPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    public interface Callback {
    }
}
