/*
 * A RelativeLayout that reports each measure pass's offered width and height to a ConflictHandler
 * bound to this view. All four constructors call init, so the handler is set before any onMeasure.
 * onMeasure passes it the sizes before RelativeLayout's own measurement runs.
 */
package com.zenbezo.minishare.moments.show.keyBoardAbout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.core.share.moments.circle.keyboard.ConflictHandler;

public class KPSwitchRootRelativeLayout extends RelativeLayout {

	private ConflictHandler	conflictHandler;

	public KPSwitchRootRelativeLayout(Context context) {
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
		// Modes such as EXACTLY or AT_MOST are stripped, so the handler receives plain pixel
		// sizes.
		conflictHandler.measure(widthSize, heightSize);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public KPSwitchRootRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public KPSwitchRootRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public KPSwitchRootRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

}
