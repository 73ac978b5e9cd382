/*
 * Shows a peer's circular avatar and display name, with a circular progress ring around the
 * avatar. setDmUserHandle binds the peer, and setHeight sizes the avatar and ring together from
 * one height. showProgress toggles the ring. It can also schedule a hide on a main-thread Handler,
 * and the next call cancels that scheduled hide.
 */
package com.zenbezo.minishare.ui.view.groupheader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.screen.ScreenMetrics;
import image.cache.ImageCaches;
import app.event.job.AppHelper;
import app.transfer.Peer;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.view.customview.CircleProgressBar;
import com.zenbezo.minishare.ui.view.customview.DmCircularImageView;

public class GroupHeaderView extends LinearLayout {
    private DmCircularImageView mAvatarImageView;
    private TextView mNameTextView;
    private Peer mUserHandle;
    private CircleProgressBar mProgress;
    /**
     * Bound to the main looper. It only ever holds the auto-hide runnable, so clearing it cancels
     * exactly that pending hide.
     */
    private Handler mainHandler;

    public GroupHeaderView(Context context) {
        this(context, null);
    }

    public GroupHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.custom_group_header_view, this);
        mAvatarImageView = (DmCircularImageView) findViewById(R.id.imageview_avatar);
        mNameTextView = (TextView) findViewById(R.id.textview_name);
        mProgress = (CircleProgressBar) findViewById(R.id.circle_progress);
        // A maximum of 100 means the progress values passed in are percentages.
        mProgress.setMax(100);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public Peer getUserHandle() {
        return mUserHandle;
    }

    /**
     * A failure while loading the avatar is caught and printed, so the name is still set.
     * userHandle and its profile must be non-null, because displayName is read without a guard.
     */
    public void setDmUserHandle(Peer userHandle) {
        mUserHandle = userHandle;
        try {
            AppHelper.displayImage(mAvatarImageView, userHandle, ImageCaches.getAvatarCache(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mNameTextView.setText(userHandle.profile.displayName);
    }

    /**
     * Both casts require RelativeLayout params from the inflated layout. Where 1dp equals 1px, a
     * height of 100 gives a 78x78 avatar and an 82x82 ring, which is 2px wider on each side.
     */
    public void setHeight(int height) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAvatarImageView.getLayoutParams();
        height = height - ScreenMetrics.dpToPx(22.0F);
        lp.width = lp.height = height;
        mAvatarImageView.setLayoutParams(lp);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mProgress.getLayoutParams();
        lp1.width = lp.width + ScreenMetrics.dpToPx(4.0F);
        lp1.height = lp.height + ScreenMetrics.dpToPx(4.0F);
        mProgress.setLayoutParams(lp1);
    }

    public void showProgress(boolean show, int progress, boolean autoHide) {
        // Cancels any auto-hide posted by an earlier call, so an old timer cannot hide a ring that
        // was just shown again.
        mainHandler.removeCallbacksAndMessages(null);
        int visible = mProgress.getVisibility();
        // Only when the ring first becomes visible is the value applied with setProgressNow.
        // setProgress below then runs on every call, hidden or not.
        if (show && visible != VISIBLE) {
            mProgress.setVisibility(VISIBLE);
            mProgress.setProgressNow(progress);
        } else if (!show && visible == VISIBLE) {
            // INVISIBLE rather than GONE keeps the ring's space, so the avatar does not shift.
            mProgress.setVisibility(INVISIBLE);
        }
        mProgress.setProgress(progress);
        // The hide happens 1500 after the call whatever show was, unless another showProgress call
        // comes first.
        if (autoHide) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgress.setVisibility(INVISIBLE);
                }
            }, 1500);
        }
    }


}
