/*
 * Shows a caller-built view as a full-width popup anchored to the bottom of the screen. While the
 * popup is up, the host window's alpha is animated from 1.0 to 0.5, and back again when it closes.
 * The content is raised by the navigation bar height when a button bar is drawn and the device
 * setting does not mark the bar as hidden. context must be an Activity.
 */
package com.zenbezo.minishare.ui.view.popviewbottom;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.brivanix.zapyago.R;

public class PopBottomViewWrapper {
    /**
     * Holds the most recent window built by showView. Each call creates a new window.
     */
    public PopupWindow popupWindow;
    public Context context;

    public PopBottomViewWrapper(Context context) {
        this.context = context;
    }

    /**
     * Every animation frame writes attrs.alpha back through setAttributes. Going in, the alpha
     * runs from 1.0 to 0.5 over 400; going out, it runs from 0.5 to 1.0.
     */
    public final void animateBackground(final boolean animIn) {
        final Activity activity = (Activity) context;
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams attrs = window.getAttributes();
        // FLAG_DIM_BEHIND is set on every call, both in and out.
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ValueAnimator animator = null;
        if (animIn)animator = ValueAnimator.ofFloat(1.0f, 0.5f);
        else animator = ValueAnimator.ofFloat(0.5f, 1.0f);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The Float produced by ofFloat is unboxed here.
                float val = (float) animation.getAnimatedValue();
                attrs.alpha = val;
                window.setAttributes(attrs);
            }
        });
        animator.start();
    }

    /**
     * contentView is both the popup's content and the anchor passed to showAtLocation.
     */
    public void showView(View contentView) {
        // The popup fills the width and wraps its content's height.
        popupWindow = new PopupWindow(contentView, -1, -2);
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Any way the popup closes restores the window alpha.
                animateBackground(false);
            }
        });
        if (popupWindow != null && !popupWindow.isShowing()) {
            int navigationBarHeight = 0;
            boolean hideNavBar = false;
            ContentResolver resolver = context.getContentResolver();
            String product = android.os.Build.BRAND;
            // This key is the fallback for brands that no branch below matches. A nonzero setting
            // value skips the offset.
            String navHideString = "navigationbar_is_min";
            if (!TextUtils.isEmpty(product)) {
                if (product.equalsIgnoreCase("HUAWEI")) {
                    navHideString = "navigationbar_is_min";
                } else if (product.equalsIgnoreCase("XIAOMI")) {
                    navHideString = "force_fsg_nav_bar";
                } else if (product.equalsIgnoreCase("VIVO") || product.equalsIgnoreCase("OPPO")) {
                    navHideString = "navigation_gesture_on";
                }
            }
            // Returns 0 when the setting is missing, so the code falls through to checking the
            // bar's view.
            int temp = Settings.Global.getInt(resolver, navHideString, 0);
            if (temp != 0) {
                hideNavBar = true;
            }
            if (!hideNavBar) {
                Activity act = (Activity) context;
                // The bar is treated as present only if android.R.id.navigationBarBackground
                // exists and is VISIBLE.
                View identifier = act.findViewById(android.R.id.navigationBarBackground);
                boolean hasNavBtnBar = false;
                if (identifier != null && identifier.getVisibility() != View.GONE && identifier.getVisibility() != View.INVISIBLE) {
                    hasNavBtnBar = true;
                }
                if (hasNavBtnBar) {
                    // If the dimen is not found the identifier is 0, and the offset stays 0.
                    int resourceId = act.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        // Get the height of virtual navigation bar
                        navigationBarHeight = act.getResources().getDimensionPixelSize(resourceId);
                    }
                }
            }
            // The offset lifts the popup's bottom edge above the navigation bar.
            this.popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, navigationBarHeight);
        }
        // The dim animation starts right after showAtLocation.
        animateBackground(true);
    }

}
