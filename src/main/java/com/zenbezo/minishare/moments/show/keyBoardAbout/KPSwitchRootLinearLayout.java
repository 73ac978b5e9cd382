/*
 * A LinearLayout that hands each measure pass's offered size to a ConflictHandler. Every
 * constructor calls init, which binds a new handler to this view, so the handler exists before the
 * first onMeasure. onMeasure then passes it the width and height sizes and lets LinearLayout
 * measure as usual.
 */
package com.zenbezo.minishare.moments.show.keyBoardAbout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.core.share.moments.circle.keyboard.ConflictHandler;

public class KPSwitchRootLinearLayout extends LinearLayout {

	private ConflictHandler	conflictHandler;

	public KPSwitchRootLinearLayout(Context context) {

		super(context);

		init();
	}

	private void init() {

		conflictHandler = new ConflictHandler(this);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Only the sizes reach the handler and the measure-spec modes are dropped. The call runs
		// before super.onMeasure measures the children.
		conflictHandler.measure(widthSize, heightSize);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public KPSwitchRootLinearLayout(Context context,
		AttributeSet attrs) {

		super(context, attrs);

		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public KPSwitchRootLinearLayout(Context context,
		AttributeSet attrs,
		int defStyleAttr) {

		super(context, attrs, defStyleAttr);

		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public KPSwitchRootLinearLayout(Context context,
		AttributeSet attrs,
		int defStyleAttr,
		int defStyleRes) {

		super(context, attrs, defStyleAttr, defStyleRes);

		init();
	}

}
