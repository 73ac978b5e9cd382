package com.zenbezo.minishare.ui.activity.transhistory;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog that sets its content from getContentViewId, sizes its width by getWidthRatio of the
 * screen, calls initView, and plays the subclass's show and dismiss animators when it gives them.
 */
public abstract class HistoryDialogBase extends Dialog {

    public HistoryDialogBase(Context context) {
        super(context);
    }

    public abstract void initView();

    public abstract int getContentViewId();

    public abstract AnimatorSet getShowAnimator();

    public abstract AnimatorSet getDismissAnimator();

    public abstract float getWidthRatio();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentViewId());
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * getWidthRatio());
            window.setAttributes(params);
        }
        initView();
    }

    @Override
    public void show() {
        super.show();
        AnimatorSet animator = getShowAnimator();
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    public void dismiss() {
        AnimatorSet animator = getDismissAnimator();
        if (animator != null) {
            animator.start();
        }
        super.dismiss();
    }
}
