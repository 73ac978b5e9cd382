/*
 * Shows both ends of a transfer: the local user's avatar and name on the left, the first connected
 * peer's avatar and name on the right, and an arrow image picked from the current role. Because
 * the right side is read from peer 0, initView and onViewCreated both finish the host activity
 * when the peer list is empty. onCreate builds the arrow fade animator, and the presenter runs
 * from onStart to onStop.
 */
package com.zenbezo.minishare.ui.activity.trans.userpanel;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.prompt.RoleState;
import app.transfer.Peer;
import app.transfer.SdkCore;
import app.transfer.userpanel.UserPanelPresenter;
import app.transfer.userpanel.UserPanelView;
import app.connection.DeviceHolder;
import app.event.job.AppHelper;
import app.ui.radar.ServerAddress;
import image.cache.ImageCaches;
import user.account.UserSession;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.view.customview.DmCircularImageView;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 用户面板
 */
public class UserPanelFragment extends BaseFragment implements UserPanelView {
    /**
     * Injected through setPresenter; onStart and onStop skip it while null.
     */
    public UserPanelPresenter presenter;

    public DmTextView leftText, rightText, centerText;
    /**
     * 箭头动画
     */
    public ImageView arrowImage;
    /**
     * Built in onCreate: fades the arrow from alpha 1.0 to 0.2 and back, and resets alpha to 1.0
     * when it ends.
     */
    public ValueAnimator arrowAnimator;
    public boolean animationRunning = false;

    /**
     * Assigned in onCreate; onViewCreated reads the peer name through it.
     */
    public SdkCore sessionManager;

    @Override
    public void setPresenter(UserPanelPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_panel;
    }

    @Override
    public void initView() {
        if (getView() == null) return;
        leftText = (DmTextView) getView().findViewById(R.id.trans_user_panel_left_tv);
        rightText = (DmTextView) getView().findViewById(R.id.trans_user_panel_right_tv);
        arrowImage = (ImageView) getView().findViewById(R.id.trans_user_panel_arrow);
        centerText = (DmTextView) getView().findViewById(R.id.trans_user_panel_text);


        DmCircularImageView leftAvatar = (DmCircularImageView) getView().findViewById(R.id.user_left_avatar);

        Bitmap avatar = UserSession.getInstance().getAvatar();
        leftAvatar.setImageBitmap(avatar);

        // With no peers there is no counterpart to show, so the activity is finished and the
        // get(0) calls below are never reached.
        if (SdkCore.getInstance().getPeers().size() == 0) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        String imageUrl = SdkCore.getInstance().getPeers().get(0).getAvatarUrl();
        String deviceName = SdkCore.getInstance().getPeers().get(0).profile.displayName;
        DmCircularImageView rightAvatar = (DmCircularImageView) getView().findViewById(R.id.user_right_avatar);
        // A malformed avatar URL only prints the stack trace and leaves the right avatar without
        // an image.
        try {
            AppHelper.displayImage(rightAvatar, new ServerAddress(new URL(imageUrl), deviceName), ImageCaches.getHistoryCache(), null);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = SdkCore.getInstance();

        arrowAnimator = ValueAnimator.ofFloat(10, 2);
        arrowAnimator.setDuration(1600);
        arrowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The value runs from 10 to 2 and is scaled by 0.1 into alpha 1.0 to 0.2; the
                // midpoint 6 gives alpha 0.6.
                float processNum = (float) valueAnimator.getAnimatedValue();
                arrowImage.setAlpha(processNum * 0.1f);
            }
        });

        arrowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                arrowImage.setAlpha(1.0f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // A repeat count of 100 means 101 passes of 1600 ms each. REVERSE makes the passes
        // alternate between fading down and fading back up.
        arrowAnimator.setRepeatCount(100);
        arrowAnimator.setRepeatMode(ValueAnimator.REVERSE);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.start();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.stop();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A sender gets the sender arrows and a receiver gets the receiver arrows; any other role
        // keeps the image from the layout.
        if ("role_sender".equals(RoleState.getInstance().role)) {
            arrowImage.setImageResource(R.mipmap.user_panel_trans_sender_arrows);
        }
        if ("role_receiver".equals(RoleState.getInstance().role)) {
            arrowImage.setImageResource(R.mipmap.user_panel_trans_receiver_arrows);

        }
        // This is the same guard as in initView, because the lines below also index peer 0.
        if (SdkCore.getInstance().getPeers().size() == 0) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        // The right label shows the first peer's name and the left label shows the local device's
        // name.
        rightText.setText(sessionManager.getPeers().get(0).profile.displayName);
        Peer peer = DeviceHolder.localDevice;
        leftText.setText(peer.profile.displayName);
    }

}
