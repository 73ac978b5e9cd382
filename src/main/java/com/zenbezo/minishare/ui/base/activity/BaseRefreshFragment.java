/*
 * Adds a loading spinner and a tap-to-retry error panel to the fragment base. initView, which
 * BaseFragment calls from onViewCreated, inflates the loading stub and starts it spinning. Tapping
 * the error panel shows the spinner again and hides the panel. Subclass layouts must contain
 * vs_loading, img_progress and ll_error_refresh.
 */
package com.zenbezo.minishare.ui.base.activity;

import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivanix.zapyago.R;

public abstract class BaseRefreshFragment extends BaseFragment {
    public View loadingView;
    public RotateAnimation loadingAnimation;
    public LinearLayout errorRefreshLayout;

    @Override
    public void initView() {
        // getView is valid here because BaseFragment calls initView from onViewCreated; the stub
        // is inflated once for each created view.
        ViewStub stubLoading = getView().findViewById(R.id.vs_loading);
        loadingView = stubLoading.inflate();
        ImageView imgLoading = loadingView.findViewById(R.id.img_progress);
        // One full turn about the view's centre every 600 ms, at constant speed and repeated
        // without end.
        loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setDuration(600);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingView.startAnimation(loadingAnimation);

        errorRefreshLayout = getView().findViewById(R.id.ll_error_refresh);
        errorRefreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loadingView!=null&&loadingView.getVisibility()!=View.VISIBLE){
                    loadingView.setVisibility(View.VISIBLE);
                }
                // The animation is re-attached and restarted on each tap, so the spinner turns
                // again after being hidden.
                loadingView.startAnimation(loadingAnimation);
                loadingAnimation.start();
                if(errorRefreshLayout.getVisibility()!=View.GONE){
                    errorRefreshLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        getUserVisibleHint();
    }

}
