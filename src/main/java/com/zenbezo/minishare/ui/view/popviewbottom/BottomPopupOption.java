/*
 * Shows a bottom-anchored popup with one button per entry in options plus a cancel button. While
 * the popup is up, the host window's alpha is animated. Clicks are handled by
 * BottomOptionClickListener and BottomCancelClickListener, which receive this instance, and the
 * option listener also receives its index. options must be set before showPopup. context must be
 * an Activity, because dimBackground and the navigation-bar lookup both cast it. The popup is
 * raised by the navigation bar's height when a button bar is visible.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.popup.bottom.BottomCancelClickListener;
import app.popup.bottom.BottomOptionClickListener;

import com.brivanix.zapyago.R;

public class BottomPopupOption {
	/**
	 * Null until showPopup runs. Each call to showPopup replaces it with a new window.
	 */
	public PopupWindow popupWindow;
	public Context context;
	public OptionSelectListener listener;
	/**
	 * Each entry becomes one button in array order. A null or empty array shows only the cancel
	 * button.
	 */
	public String[] options;

	public BottomPopupOption(Context context) {
		this.context = context;
	}

	/**
	 * 关闭底部对话框
	 */
	public void dismissPopup() {
		// Does nothing before showPopup has built a window.
		if (popupWindow == null) {
			return;
		}
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 内容区域背景变暗
	 */

	public void dimBackground(final boolean dim) {
		// Throws ClassCastException if the context is not an Activity.
		final Activity activity = (Activity) context;
		final Window window = activity.getWindow();

		final WindowManager.LayoutParams attrs = window.getAttributes();

		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		ValueAnimator animator = null;
		// Dimming animates alpha from 1.0 down to 0.5 over 400, and undimming runs the reverse.
		// attrs.alpha is the alpha of the whole window.
		if (dim) {
			animator = ValueAnimator.ofFloat(1.0f, 0.5f);
		} else {
			animator = ValueAnimator.ofFloat(0.5f, 1.0f);
		}

		animator.setDuration(400);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// ofFloat produces a Float, and this cast unboxes it.
				float val = (float) animation.getAnimatedValue();
				attrs.alpha = val;
				window.setAttributes(attrs);
			}
		});
		animator.start();
	}

	/**
	 * 显示底部对话框
	 */
	public void showPopup() {
		View contentView = LayoutInflater.from(context).inflate(R.layout.basetools_popup_bottom, null);
		LinearLayout popOptionLayout = (LinearLayout) contentView.findViewById(R.id.layout_popup_add);
		TextView titleTextView = (TextView) contentView.findViewById(R.id.tv_popup_title);
		Button cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new BottomCancelClickListener(this));
		titleTextView.setVisibility(View.GONE);

		if (options != null && options.length > 0) {
			for (int index = 0; index < options.length; index++) {
				View optionView = LayoutInflater.from(context).inflate(R.layout.basetools_popup_item, null);
				Button optionButton = (Button) optionView.findViewById(R.id.btn_popup_option);
				optionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				optionButton.setText(options[index]);
				// The index matches the option's position in options, so the click listener can
				// tell which entry was tapped.
				optionButton.setOnClickListener(new BottomOptionClickListener(this, index));
				popOptionLayout.addView(optionView);
			}
		}

		// -1 is MATCH_PARENT for the width and -2 is WRAP_CONTENT for the height.
		popupWindow = new PopupWindow(contentView, -1, -2);
		popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Every dismissal, including dismissPopup, ends by restoring the window alpha.
				dimBackground(false);
			}
		});
		if (popupWindow != null && !popupWindow.isShowing()) {
			int navigationBarHeight = 0;
			boolean hideNavBar = false;
			ContentResolver resolver = context.getContentResolver();
			String product = android.os.Build.BRAND;
			// This key is also used for any brand that none of the branches match. The brand
			// comparison ignores case.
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
			// The default of 0 covers a missing setting. Any nonzero value marks the bar as
			// hidden, and then no offset is applied.
			int temp = Settings.Global.getInt(resolver, navHideString, 0);
			if (temp != 0) {
				hideNavBar = true;
			}
			if (!hideNavBar) {
				Activity act = (Activity) context;
				View identifier = act.findViewById(android.R.id.navigationBarBackground);
				boolean hasNavBtnBar = false;
				// The bar counts as present only if its background view exists and is VISIBLE.
				// Only then is the system's navigation_bar_height dimen looked up.
				if (identifier != null && identifier.getVisibility() != View.GONE && identifier.getVisibility() != View.INVISIBLE) {
					hasNavBtnBar = true;
				}
				if (hasNavBtnBar) {
					int resourceId = act.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
					if (resourceId > 0) {
						// Get the height of virtual navigation bar
						navigationBarHeight = act.getResources().getDimensionPixelSize(resourceId);
					}
				}
			}

			// The y offset equals the navigation bar height, so the popup sits above the bar. The
			// offset is 0 when the bar is hidden or absent.
			popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, navigationBarHeight);
		}
		dimBackground(true);
	}

	/**
	 * 按钮选择回调
	 */
	public interface OptionSelectListener {
		void onOptionSelected(int positon);
	}
}
